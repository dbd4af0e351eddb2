/*
 * Form for creating or editing a playlist's name, tags and sharing level. When setPlaylist
 * supplied a playlist before the view is built, its values prefill the fields; otherwise the form
 * starts empty. The save button's PlaylistSaveClickListener reads the package-visible fields back
 * into that playlist and passes it to the listener given through setListener.
 */
package com.dralatia.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatia.R;
import com.dralatia.model.Tag;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.net.PlaylistSelectListener;
import com.dralatia.ui.TagCompletionView;

import java.util.List;

public final class PlaylistEditDialog extends DialogFragment {

	private String title, title2 = null;
	
	PlaylistSelectListener listener;
	
	EditText nameText;
	TagCompletionView tagsView;
	RadioGroup sharedGroup;
	Playlist playlist;
	private RadioButton nobodyButton,
						everyoneButton,
						listenersButton;
	
	
	public final void setListener(PlaylistSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets the dialog title.
	 * @param title
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playlist_new_layout, container, false);
		
		nameText = (EditText)view.findViewById(R.id.playlistNameText);
		sharedGroup = (RadioGroup)view.findViewById(R.id.playlistRadioGroupShared);
		nobodyButton = (RadioButton)view.findViewById(R.id.playlistRadioNobody);
		everyoneButton = (RadioButton)view.findViewById(R.id.playlistRadioEveryone);
		listenersButton = (RadioButton)view.findViewById(R.id.playlistRadioListeners);
		tagsView = (TagCompletionView)view.findViewById(R.id.playlistTags);
		
		if (playlist != null) {
			nameText.setText(playlist.getName());
			
			// getTags is cast to a List of Tag, so every element must be a Tag or the loop fails
			// with a ClassCastException.
			for (Tag tag : (List<Tag>) playlist.getTags()) {
				tagsView.addTag(tag);
			}
			
			// Sharing codes 0, 1 and 2 select nobody, everyone and listeners, the same codes
			// PlaylistSaveClickListener writes back; any other value checks nothing here.
			switch (playlist.getShared()) {
			case 0:
				nobodyButton.setChecked(true);
				break;
			case 1:
				everyoneButton.setChecked(true);
				break;
			case 2:
				listenersButton.setChecked(true);
				break;
			default:
				break;
			}
		}
		
		view.findViewById(R.id.editPlaylistButton).setOnClickListener(new PlaylistSaveClickListener(this));
		
		// Uses whatever setTitle stored before the view was built.
		getDialog().setTitle(title);
		
		return view;
	}
	
	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}
}
