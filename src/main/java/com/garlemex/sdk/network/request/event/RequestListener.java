package com.garlemex.sdk.network.request.event;

/**
 * Listener of a request reply.
 */
public interface RequestListener {

    /**
     * @param response the reply text.
     * @param requestId the request id, or null.
     */
    void onComplete(String response, Object requestId);

    /**
     * @param exception why the request failed.
     * @param requestId the request id, or null.
     */
    void onException(Exception exception, Object requestId);
}
