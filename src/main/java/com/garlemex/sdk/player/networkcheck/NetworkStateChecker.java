package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/**
 * Tells whether the network is available, and when that changes.
 */
public interface NetworkStateChecker {

    /**
     * Start watching the network.
     *
     * @param context a context of the application.
     */
    void startCheck(Context context);

    /**
     * Stop watching the network.
     */
    void stopCheck();

    /**
     * @param listener notified of network changes.
     */
    void setNetworkStateListener(NetworkStateListener listener);

    /**
     * @return whether the network is available.
     */
    boolean isNetworkAvailable();
}
