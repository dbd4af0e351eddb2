package com.garlemex.sdk.player.exception;

/**
 * The stream token is not valid (anymore): a fresh one must be requested.
 */
public class InvalidStreamTokenException extends Exception {

    /**
     * @param message the error message.
     */
    public InvalidStreamTokenException(final String message) {
        // Carries only a message; no cause is chained.
        super(message);
    }
}
