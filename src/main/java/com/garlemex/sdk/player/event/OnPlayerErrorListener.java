package com.garlemex.sdk.player.event;

/**
 * Listener of player errors.
 */
public interface OnPlayerErrorListener {

    /**
     * @param exception the error.
     * @param position the position in milliseconds.
     */
    void onPlayerError(Exception exception, long position);
}
