package com.garlemex.sdk.player.event;

/**
 * Listener of the buffer state.
 */
public interface OnBufferStateChangeListener {

    /**
     * @param state the new state.
     * @param percent the buffered percentage.
     */
    void onBufferStateChange(BufferState state, double percent);
}
