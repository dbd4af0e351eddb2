/*
 * Copies the edit form's name, tags and sharing choice into the dialog's playlist and hands it to
 * the dialog's listener. A new Playlist is created when none was set, and the keyboard is hidden
 * on every click.
 */
package com.dralatia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dralatia.R;
import com.dralatia.model.playlist.Playlist;

final class PlaylistSaveClickListener implements View.OnClickListener {
	final PlaylistEditDialog dialog;
	
	PlaylistSaveClickListener(PlaylistEditDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)dialog.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Without a listener the click only hides the keyboard; nothing is created or saved.
		if (dialog.listener != null) {
			if (dialog.playlist == null) {
				dialog.playlist = new Playlist();
			}
			dialog.playlist.setName(dialog.nameText.getText().toString());
			
			dialog.playlist.setTags(dialog.tagsView.getTags());
	
			// Maps the checked button back to sharing codes 0, 1 and 2; with none checked the id
			// is -1, so the default branch keeps the playlist's previous value.
			switch (dialog.sharedGroup.getCheckedRadioButtonId()) {
			case R.id.playlistRadioNobody:
				dialog.playlist.setShared(0);
				break;
			case R.id.playlistRadioEveryone:
				dialog.playlist.setShared(1);
				break;
			case R.id.playlistRadioListeners:
				dialog.playlist.setShared(2);
				break;
			default:
				break;
			}
			
			dialog.listener.onPlaylistReceived(dialog.playlist);
		}
	}
}
