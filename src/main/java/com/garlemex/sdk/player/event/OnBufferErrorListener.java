package com.garlemex.sdk.player.event;

/**
 * Listener of buffer errors.
 */
public interface OnBufferErrorListener {

    /**
     * @param exception the error.
     * @param percent the buffered percentage.
     */
    void onBufferError(Exception exception, double percent);
}
