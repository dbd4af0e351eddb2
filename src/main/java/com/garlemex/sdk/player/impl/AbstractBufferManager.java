/*
 * Holds one listener of each kind for a buffer and passes error, progress and state events to it;
 * the subclass that does the downloading calls the notify methods. Each setter replaces the
 * listener set before, and setting null turns that event off.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Buffer holding its listeners.
 */
public abstract class AbstractBufferManager implements Buffer {

    private OnBufferErrorListener errorListener;

    private OnBufferProgressListener progressListener;

    private OnBufferStateChangeListener stateChangeListener;

    @Override
    public void setOnBufferErrorListener(final OnBufferErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnBufferProgressListener(final OnBufferProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * @param exception the error.
     * @param progress the buffered percentage.
     */
    protected void notifyError(final Exception exception, final double progress) {
        // The field is read once into a local, so a listener cleared by another thread between the
        // check and the call can't cause a null dereference.
        final OnBufferErrorListener listener = this.errorListener;
        if (listener != null) {
            listener.onBufferError(exception, progress);
        }
    }

    /**
     * @param progress the buffered percentage.
     */
    protected void notifyProgress(final double progress) {
        // This uses the same single read as notifyError; with no listener set, the progress value
        // is dropped.
        final OnBufferProgressListener listener = this.progressListener;
        if (listener != null) {
            listener.onBufferProgress(progress);
        }
    }

    /**
     * @param state the new state.
     * @param progress the buffered percentage.
     */
    protected void notifyStateChanged(final BufferState state, final double progress) {
        // With no state listener set, the change is dropped without error.
        final OnBufferStateChangeListener listener = this.stateChangeListener;
        if (listener != null) {
            listener.onBufferStateChange(state, progress);
        }
    }
}
