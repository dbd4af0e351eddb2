/*
 * Lets the user pick another user, narrowed by a search box, to receive one track as a suggestion.
 * newInstance stores the controller and the track, setUsers must supply the list before the view
 * is built, and onAttach keeps the activity used for the keyboard and toasts. A tap passes that
 * user's id and the track to the controller with a TrackSendCallback.
 */
package com.dralatia.ui.dialog;

import android.annotation.SuppressLint;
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
import android.widget.SearchView;

import com.dralatia.R;
import com.dralatia.adapter.UserAdapter;
import com.dralatia.controller.UserController;
import com.dralatia.model.track.Track;
import com.dralatia.model.user.User;
import com.dralatia.ui.SimpleListeningsListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public final class TrackSendDialog extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	
	private SimpleListeningsListView listView;
	private UserAdapter adapter;
	/**
	 * Raw list handed to the list view; clicked items are cast to User.
	 */
	private ArrayList users;
	Activity activity;
	
	private UserController controller;
	private Track track;
	
	
	public static final TrackSendDialog newInstance(UserController controller, Track track) {
		// Create a new fragment instance
		TrackSendDialog dialog = new TrackSendDialog();
		
		// Save the arguments
		dialog.track = track;
		dialog.controller = controller;
		
		return dialog;
	}
	
	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = activity;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getString(R.string.send_to_title_label));
		
		return dialog;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.simplelistenings_list_layout, container, false);
		// Search view
		SearchView searchView = new SearchView(getActivity());
		searchView.setQueryHint(getString(R.string.filter_label));
		searchView.setOnQueryTextListener(this);
		searchView.setIconified(false);
		view.addView(searchView, 0);
		searchView.clearFocus();
		
		// Setup adapter
		listView = (SimpleListeningsListView)view.findViewById(R.id.listenings_listview);
		listView.setListeners(users);
		// The adapter is read from the list view after setListeners, not created here, and is kept
		// for item clicks.
		adapter = (UserAdapter)listView.getAdapter();
		listView.setOnItemClickListener(this);
		// Passing null clears any context-menu listener, so a long press shows no menu in this
		// dialog.
		listView.setOnCreateContextMenuListener(null);
		
		return view;
	}	
	
	public final void setUsers(ArrayList users) {
		this.users = users;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from the adapter cached in onCreateView, rather than from the users field.
		User selected = (User)adapter.getItem(position);
		final String username = selected.getUsername();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Hides the keyboard the search box may have opened before sending.
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		controller.suggestTrack(getActivity(), selected.getUserId(), track, new TrackSendCallback(this, username));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onQueryTextSubmit(String query) {
		((UserAdapter)listView.getAdapter()).getFilter().filter(query);
		
		// Returning true tells the SearchView the submit was handled, so it takes no default
		// action.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onQueryTextChange(String query) {
		((UserAdapter)listView.getAdapter()).getFilter().filter(query);
		
		// Filtering on every change narrows the list as the user types; true marks the change as
		// handled.
		return true;
	}
}
