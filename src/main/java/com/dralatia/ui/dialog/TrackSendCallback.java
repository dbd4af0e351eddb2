/*
 * Reports the outcome of sending a track to another user with a short toast naming that user. On
 * success the send dialog is dismissed; on failure it stays open for another choice.
 */
package com.dralatia.ui.dialog;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class TrackSendCallback implements ControllerCallback {
	final TrackSendDialog dialog;
	final String username;
	
	TrackSendCallback(TrackSendDialog dialog, String username) {
		this.dialog = dialog;
		this.username = username;
	}
	
	@Override
	public final void onSuccess(ApiResponse response) {
		Toast.makeText(dialog.activity, dialog.activity.getString(R.string.track_sent_to_username_label, username), Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
	
	@Override
	public final void onFailure(ApiResponse response) {
		Toast.makeText(dialog.activity, dialog.activity.getString(R.string.track_not_sent_to_username_label, username), Toast.LENGTH_SHORT).show();
	}
}
