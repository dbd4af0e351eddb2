/*
 * Hands the bound service to PlayerFragment. On connect it stores the service from the binder,
 * sets connected and then calls onConnected, in that order because onConnected uses playerService.
 * On disconnect it clears both fields.
 */
package com.dralatia.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralatia.player.ServiceBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final PlayerFragment fragment;

	PlayerServiceConnection(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		fragment.playerService = ((ServiceBinder) service).getService();

   		fragment.connected = true;

        fragment.onConnected();
	}

	@Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.connected = false;

        fragment.playerService = null;
    }
}
