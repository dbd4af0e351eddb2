package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.RequestListener;

/**
 * Sends a request off the main thread and gives the reply to a listener on the main thread.
 */
public final class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object> {

    /**
     * Connection used to send the request.
     */
    private final DeezerConnect connect;

    /**
     * Listener of the reply.
     */
    private final RequestListener listener;

    /**
     * @param connect connection used to send the request.
     * @param listener listener of the reply.
     */
    public AsyncDeezerTask(final DeezerConnect connect, final RequestListener listener) {
        this.connect = connect;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final DeezerRequest... requests) {
        try {
            // Only the first request is sent; any further requests passed to execute are ignored.
            return this.connect.requestSync(requests[0]);
        } catch (Exception e) {
            // Returned rather than thrown, so onPostExecute can hand the failure to the listener
            // on the main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result instanceof Exception) {
            this.listener.onException((Exception) result, null);
        } else {
            // Any result that is not an exception is cast to String. The request id is always null
            // here.
            this.listener.onComplete((String) result, null);
        }
    }
}
