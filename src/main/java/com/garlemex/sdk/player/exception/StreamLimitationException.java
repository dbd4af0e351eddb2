package com.garlemex.sdk.player.exception;

/**
 * Another device of the account plays: this one may not stream.
 */
public class StreamLimitationException extends Exception {

    /**
     * Fixed message, so every instance reads the same.
     */
    public StreamLimitationException() {
        super("The account is streaming on another device.");
    }
}
