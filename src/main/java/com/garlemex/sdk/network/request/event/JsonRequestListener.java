package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener parsing the reply into an SDK model.
 */
public abstract class JsonRequestListener implements RequestListener {

    @Override
    public final void onComplete(final String response, final Object requestId) {
        Object result = null;
        try {
            // A reply that is not a JSON object, such as an array, throws here and is passed on
            // unparsed.
            final JSONObject json = new JSONObject(response);
            // Only an object with both "id" and "name" becomes a User. Any other object is passed
            // on unparsed.
            if (json.has("id") && json.has("name")) {
                result = new User(json.getLong("id"));
            }
        } catch (JSONException e) {
            // not a model: given unparsed.
        }
        // Exactly one of the two callbacks runs for each reply.
        if (result != null) {
            onResult(result, requestId);
        } else {
            onUnparsedResult(response, requestId);
        }
    }

    /**
     * @param result the parsed model.
     * @param requestId the request id, or null.
     */
    public abstract void onResult(Object result, Object requestId);

    /**
     * @param response a reply that is not a known model.
     * @param requestId the request id, or null.
     */
    public abstract void onUnparsedResult(String response, Object requestId);
}
