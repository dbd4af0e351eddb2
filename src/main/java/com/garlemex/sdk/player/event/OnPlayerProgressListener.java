package com.garlemex.sdk.player.event;

/**
 * Listener of the play position.
 */
public interface OnPlayerProgressListener {

    /**
     * @param position the position in milliseconds.
     */
    void onPlayerProgress(long position);
}
