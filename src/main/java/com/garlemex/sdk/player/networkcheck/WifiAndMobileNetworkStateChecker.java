/*
 * Watches connectivity broadcasts and tells one listener whether a Wi-Fi or mobile network is
 * connected. startCheck must come before stopCheck or isNetworkAvailable, because it stores the
 * context both of them use and registers the receiver on it. stopCheck unregisters that receiver.
 */
package com.garlemex.sdk.player.networkcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checker counting Wi-Fi and mobile connections, from the device's connectivity state.
 */
public class WifiAndMobileNetworkStateChecker implements NetworkStateChecker {

    /**
     * Application context, set by startCheck.
     */
    private Context context;

    /**
     * Listener of network changes.
     */
    private NetworkStateListener listener;

    /**
     * Receiver of the connectivity changes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, final Intent intent) {
            // Each broadcast queries the active network again rather than reading the intent, so
            // the listener gets the current answer.
            final NetworkStateListener current = listener;
            if (current != null) {
                current.networkStateChanged(isNetworkAvailable());
            }
        }
    };

    @Override
    public void startCheck(final Context pContext) {
        // The application context is kept, so the registration is not tied to the lifetime of
        // whatever context was passed in.
        this.context = pContext.getApplicationContext();
        this.context.registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void stopCheck() {
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public void setNetworkStateListener(final NetworkStateListener pListener) {
        this.listener = pListener;
    }

    @Override
    public boolean isNetworkAvailable() {
        final NetworkInfo info = ((ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // For example, a connected Ethernet network gives false, because only the Wi-Fi and mobile
        // types count.
        return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
