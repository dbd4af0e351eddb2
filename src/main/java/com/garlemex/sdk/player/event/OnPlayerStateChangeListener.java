package com.garlemex.sdk.player.event;

/**
 * Listener of the player state.
 */
public interface OnPlayerStateChangeListener {

    /**
     * @param state the new state.
     * @param position the position in milliseconds.
     */
    void onPlayerStateChange(PlayerState state, long position);
}
