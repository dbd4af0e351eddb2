/*
 * Handles the result of the login request started from the login dialog, reaching the dialog's
 * views and activity through the click listener that created it. Both outcomes hide the progress
 * bar and show the button row again, undoing what the click handler did. Success also shows a
 * toast and broadcasts a local "login_success" intent.
 */
package com.dralatia.ui.dialog;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class LoginCallback implements ControllerCallback {
	final LoginClickListener listener;
	
	LoginCallback(LoginClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(ApiResponse response) {
		Toast.makeText(listener.dialog.activity, listener.dialog.activity.getString(R.string.login_success), Toast.LENGTH_LONG).show();
		
		listener.dialog.progressBar.setVisibility(View.GONE);
		listener.dialog.buttonLayout.setVisibility(View.VISIBLE);
		
		// Notify login success
		Intent loginIntent = new Intent("login_success");
        // Sent through LocalBroadcastManager, so only receivers in this app registered for the
        // same action string get it, and the dialog is left open here.
        LocalBroadcastManager.getInstance(listener.dialog.activity).sendBroadcast(loginIntent);
	}
	
	@Override
	public final void onFailure(ApiResponse response) {
		listener.dialog.progressBar.setVisibility(View.GONE);
		listener.dialog.buttonLayout.setVisibility(View.VISIBLE);
		
		Toast.makeText(listener.dialog.activity, listener.dialog.activity.getString(R.string.login_failed), Toast.LENGTH_LONG).show();
	}
}
