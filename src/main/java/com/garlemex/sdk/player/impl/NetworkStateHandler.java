package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

/**
 * Default implementation to handle network state changes.
 *
 * <p>
 * It changes the {@link BufferState} to {@link BufferState#STARTED} if a connection is available
 * or {@link BufferState#PAUSED} if there is no network.
 */
final class NetworkStateHandler implements NetworkStateListener {

    /** Parent buffer manager. */
    final BufferManager owner;

    NetworkStateHandler(BufferManager owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void networkStateChanged(boolean isNetworkAvailable) {
        // A network change never wakes a stopped buffer, which would throw in setState.
        if (owner.state != BufferState.STOPPED) {
            owner.setState(isNetworkAvailable ? BufferState.STARTED
                    : BufferState.PAUSED);
        }
    }
}
