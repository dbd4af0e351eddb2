package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.model.LimitationMessage;
import com.garlemex.sdk.network.live.model.LiveMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java parser that translates the live message (JSON) into a {@link LiveMessage}.
 */

public final class LiveMessageParser {

    /**
     * Parse a JSON message from the WebSocket server and returns the instantiated appropriate Java
     * class.
     * 
     * @param message
     *            JSON live message to parse.
     * 
     * @return live message instance associated with the message type, or null.
     */
    public static LiveMessage parse(final String message) {
        try {
            final JSONArray parts = new JSONArray(message);

            // Only "msg" frames carry a message payload.

            if ("msg".equals(parts.getString(0))) {
                final JSONObject json = parts.getJSONObject(2);

                final String appType = json.getString("APP");
                if ("LIMITATION".equals(appType)) {
                    final JSONObject value = json.getJSONObject("VALUE");
                    return new LimitationMessage(json.getString("ACTION"),
                            value.getLong("USER_ID"), value.getLong("SNG_ID"),
                            value.getLong("UNIQID"));
                } else if ("FEED".equals(appType)) {
                    // Nothing done here
                }
            }
        } catch (JSONException ex) {
        }
        return null;
    }

    /**
     * Create an streamId part given the client userId.
     * 
     * @param userId
     *            user id
     * @return a string that holds the streamId complete token.
     */
    public static String streamId(final long userId) {
        // For example, user 42 gives "42_42_STREAM".
        return userId + "_" + userId + "_STREAM";
    }
}
