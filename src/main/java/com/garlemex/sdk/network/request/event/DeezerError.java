package com.garlemex.sdk.network.request.event;

/**
 * Error returned by the Deezer API.
 */
public class DeezerError extends Exception {

    /**
     * @param message the error message.
     */
    public DeezerError(final String message) {
        // Only a message is kept; no cause is chained.
        super(message);
    }
}
