package com.dralatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons and hands each key event on to the player service's receiver.
 */
public class MediaControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// The event goes on as received, null included. The target receiver is matched only by
		// this action string.
		context.sendBroadcast(new Intent("com.dralatia.ACTION_MEDIA_BUTTON")
				.putExtra(Intent.EXTRA_KEY_EVENT, event));
	}
}
