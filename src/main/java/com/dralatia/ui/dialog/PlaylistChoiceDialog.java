/*
 * Lets the user pick one of their playlists, narrowed by a search box, to receive a list of
 * tracks. newInstance stores the controller and the tracks, setPlaylists must supply the list
 * before the view is built, and onAttach keeps the activity used for the keyboard and toasts.
 * Tapping a row hands the playlist id and the tracks to the controller with a PlaylistAddCallback,
 * which toasts the result and closes the dialog on success.
 */
package com.dralatia.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.dralatia.R;
import com.dralatia.adapter.PlaylistAdapter;
import com.dralatia.controller.UserController;
import com.dralatia.model.playlist.Playlist;

import java.util.ArrayList;

public final class PlaylistChoiceDialog extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	
	private ListView listView;
	private PlaylistAdapter adapter;
	/**
	 * Raw list passed straight to the adapter; entries are cast to Playlist when clicked.
	 */
	private ArrayList playlists;
	Activity activity;
	
	private UserController playlistController;
	private ArrayList tracks;
	
	
	public static final PlaylistChoiceDialog newInstance(UserController playlistController, ArrayList tracks) {
		// Create a new fragment instance
		PlaylistChoiceDialog dialog = new PlaylistChoiceDialog();
		
		// Save the arguments
		dialog.playlistController = playlistController;
		dialog.tracks = tracks;
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getString(R.string.add_to_playlist_title_label));
		
		return dialog;
	}
	
	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.playlist_choice_layout, container, false);
		// Search view
		SearchView searchView = new SearchView(getActivity());
		searchView.setQueryHint(getString(R.string.filter_label));
		searchView.setOnQueryTextListener(this);
		// The search box starts expanded, and clearFocus after adding it keeps the field from
		// starting out focused when the dialog opens.
		searchView.setIconified(false);
		searchView.setFocusableInTouchMode(true);
		// Index 0 places the search box above the list in the inflated layout.
		view.addView(searchView, 0);
		searchView.clearFocus();
		
		// Setup adapter
		listView = (ListView)view.findViewById(R.id.playlistChoiceListView);
		// The playlists must be set through setPlaylists before the view is built, since the adapter
		// takes the list only here.
		adapter = new PlaylistAdapter(getActivity(), playlists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return view;
	}
	
	/**
	 * Sets the playlists shown in the list.
	 * @param playlists The playlists to be set
	 */
	public final void setPlaylists(ArrayList playlists) {
		this.playlists = playlists;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter, the same source the list displays, rather than from
		// the playlists field.
		Playlist selected = (Playlist)adapter.getItem(position);
		final String name = selected.getName();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Hides the keyboard the search box may have opened before the request starts.
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		playlistController.addSongsToPlaylist(getActivity(), selected.getId(), tracks, new PlaylistAddCallback(this, name));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onQueryTextSubmit(String query) {
		((PlaylistAdapter)listView.getAdapter()).getFilter().filter(query);
		
		// Returning true tells the SearchView the submit was handled, so it takes no default
		// action.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onQueryTextChange(String query) {
		((PlaylistAdapter)listView.getAdapter()).getFilter().filter(query);
		
		// Filtering on every change narrows the list as the user types; true marks the change as
		// handled.
		return true;
	}
}
