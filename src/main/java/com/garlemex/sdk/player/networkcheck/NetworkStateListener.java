package com.garlemex.sdk.player.networkcheck;

/**
 * Listener of network changes.
 */
public interface NetworkStateListener {

    /**
     * @param isNetworkAvailable whether the network is available now.
     */
    void networkStateChanged(boolean isNetworkAvailable);
}
