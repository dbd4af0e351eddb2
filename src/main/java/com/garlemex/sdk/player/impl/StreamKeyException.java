package com.garlemex.sdk.player.impl;

/**
 * The stream key could not be turned into the stream header.
 */
public class StreamKeyException extends Exception {

    /**
     * @param cause the cause.
     */
    public StreamKeyException(final Throwable cause) {
        // The message becomes the cause's toString(), or null for a null cause.
        super(cause);
    }
}
