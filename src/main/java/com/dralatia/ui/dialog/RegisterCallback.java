/*
 * Receives the registration result for the register dialog, shows a toast, and forwards the same
 * response to the optional callback set on that dialog.
 */
package com.dralatia.ui.dialog;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class RegisterCallback implements ControllerCallback {
	final RegisterSubmitListener listener;
	
	RegisterCallback(RegisterSubmitListener listener) {
		this.listener = listener;
	}
	@Override
	public final void onSuccess(ApiResponse response) {
		Toast.makeText(listener.dialog.activity, listener.dialog.activity.getString(R.string.login_success), Toast.LENGTH_LONG).show();
		
		// The dialog closes before the outer callback runs; on failure it stays open so the user
		// can correct the form.
		listener.dialog.dismiss();
		
		if (listener.dialog.callback != null) {
			listener.dialog.callback.onSuccess(response);
		}
	}
	@Override
	public final void onFailure(ApiResponse response) {
		Toast.makeText(listener.dialog.activity, listener.dialog.activity.getString(R.string.register_failed), Toast.LENGTH_LONG).show();
		
		if (listener.dialog.callback != null) {
			listener.dialog.callback.onFailure(response);
		}
	}
}
