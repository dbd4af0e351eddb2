package com.garlemex.sdk.player.exception;

/**
 * A player is already live: it must be released before another is made.
 */
public class TooManyPlayersExceptions extends Exception {

    /**
     * @param message the error message.
     */
    public TooManyPlayersExceptions(final String message) {
        // Thrown by the TrackPlayer constructor while a previous player is not released.
        super(message);
    }
}
