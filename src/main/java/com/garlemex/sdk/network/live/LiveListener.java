package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.model.LiveException;
import com.garlemex.sdk.network.live.model.LiveMessage;

/**
 * Listener for live information received from the server.
 */

public interface LiveListener {

    /**
     * Triggered when a message is received from the server.
     * 
     * @param message
     *            message that has been received (parsed).
     */
    void onMessage(LiveMessage message);

    /**
     * Triggered when the SDK encounters a issue on live messages handling.
     * 
     * @param ex
     *            exception that initiated the error (can hold information about what's going
     *            wrong).
     */
    void onError(LiveException ex);
}
