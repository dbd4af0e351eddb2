/*
 * Keeps four listener lists, for the player's state, errors, position and buffer progress, and
 * declares the playback controls a concrete player implements. A subclass reports events through
 * the notify methods, which call every registered listener in the order it was added. Adding the
 * same listener twice makes it called twice per event.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player holding the listeners of its events.
 */
public abstract class AbstractPlayer {

    /**
     * Copy-on-write lists let a listener be added from any thread while a notify loop runs. The
     * loop walks a snapshot, so a listener added mid-loop is only called from the next event on.
     */
    private final List<OnPlayerStateChangeListener> stateListeners = new CopyOnWriteArrayList<OnPlayerStateChangeListener>();

    private final List<OnPlayerErrorListener> errorListeners = new CopyOnWriteArrayList<OnPlayerErrorListener>();

    private final List<OnPlayerProgressListener> progressListeners = new CopyOnWriteArrayList<OnPlayerProgressListener>();

    private final List<OnBufferProgressListener> bufferProgressListeners = new CopyOnWriteArrayList<OnBufferProgressListener>();

    public abstract PlayerState getPlayerState();

    public abstract long getPosition();

    public abstract long getTrackDuration();

    public abstract void init(long trackId, String streamKey);

    public abstract boolean isAllowedToSeek();

    public abstract void pause();

    public abstract void play();

    public abstract void release();

    public abstract void seek(long position);

    public abstract void setPlayerProgressInterval(long intervalMs);

    public abstract boolean setStereoVolume(float left, float right);

    public abstract void stop();

    public void addOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void addOnPlayerErrorListener(final OnPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnPlayerProgressListener(final OnPlayerProgressListener listener) {
        progressListeners.add(listener);
    }

    public void addOnBufferProgressListener(final OnBufferProgressListener listener) {
        bufferProgressListeners.add(listener);
    }

    /**
     * Listeners run on the caller's thread one after another, and an exception thrown by one stops
     * the rest.
     */
    protected void notifyStateChanged(final PlayerState state, final long position) {
        for (OnPlayerStateChangeListener listener : stateListeners) {
            listener.onPlayerStateChange(state, position);
        }
    }

    protected void notifyPlayerError(final Exception exception, final long position) {
        for (OnPlayerErrorListener listener : errorListeners) {
            listener.onPlayerError(exception, position);
        }
    }

    protected void notifyPlayerProgress(final long position) {
        for (OnPlayerProgressListener listener : progressListeners) {
            listener.onPlayerProgress(position);
        }
    }

    /**
     * The base body ignores buffer errors and keeps no listener list for them, so only an override
     * can act on one.
     */
    protected void notifyBufferError(final Exception exception, final double percent) {
    }

    protected void notifyBufferProgress(final double percent) {
        for (OnBufferProgressListener listener : bufferProgressListeners) {
            listener.onBufferProgress(percent);
        }
    }

    /**
     * Buffer state changes are likewise ignored here unless a subclass overrides this method.
     */
    protected void notifyBufferStateChanged(final BufferState state, final double percent) {
    }
}
