package com.garlemex.sdk.player.event;

/**
 * States of a buffer.
 */
public enum BufferState {
    /**
     * Reported together with a buffered percentage to OnBufferStateChangeListener.
     */
    PAUSED, STARTED, STOPPED
}
