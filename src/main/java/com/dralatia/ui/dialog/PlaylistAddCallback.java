/*
 * Reports the outcome of adding tracks to a chosen playlist with a short toast naming that
 * playlist. On success the choice dialog is dismissed; on failure it stays open so the user can
 * pick another playlist.
 */
package com.dralatia.ui.dialog;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class PlaylistAddCallback implements ControllerCallback {
	final PlaylistChoiceDialog dialog;
	final String playlistName;
	
	PlaylistAddCallback(PlaylistChoiceDialog dialog, String playlistName) {
		this.dialog = dialog;
		this.playlistName = playlistName;
	}

	@Override
	public final void onSuccess(ApiResponse response) {
		Toast.makeText(dialog.activity, dialog.activity.getString(R.string.track_added_to_playlistname_label, playlistName), Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	@Override
	public final void onFailure(ApiResponse response) {
		Toast.makeText(dialog.activity, dialog.activity.getString(R.string.track_not_added_to_playlistname_label, playlistName), Toast.LENGTH_SHORT).show();
	}
}
