/*
 * Lists playlists found by a text search, starting with popular playlists once the activity is
 * created. Results from the popular request, a submitted query or a query carried in the activity
 * intent all come back through onQueryResults, which replaces the list. The search field is built
 * in the options menu and searches on submit. The context menu adds play and queue items for the
 * whole playlist, and for logged-in users a favorite toggle on playlists owned by someone else.
 */
package com.dralatia.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.dralatia.DralatiaApplication;
import com.dralatia.R;
import com.dralatia.controller.SearchController;
import com.dralatia.callback.SearchResultCallback;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.search.SearchQuery;
import com.dralatia.model.user.User;

import java.util.ArrayList;

public final class PlaylistSearchFragment extends PlaylistListFragment
		implements View.OnCreateContextMenuListener, SearchResultCallback {

	private SearchQuery searchQuery = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		registerForContextMenu(getListView());
		super.onActivityCreated(savedInstanceState);
		// The controller is fetched only after super returns, and the popular request reports back
		// to this fragment through onQueryResults.
		searchController = ((DralatiaApplication) mainActivity
				.getApplication()).getSearchController();
		searchController.getPopularPlaylists(this);
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu,
			final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final Resources resources = mainActivity.getResources();
		// Group 90 with ids 1 to 3 use the same ids as the play-now, play-next and play-last
		// constants in TrackListFragment. The handler in the superclass acts on groups 80 and 90,
		// so these items play or queue the selected playlist's songs.
		menu.add(90, 1, 0,
				resources.getString(R.string.context_menu_play_now_label));
		menu.add(90, 2, 0,
				resources.getString(R.string.context_menu_play_next_label));
		menu.add(90, 3, 0,
				resources.getString(R.string.context_menu_play_last_label));

		// The cast holds because the menu was registered for the list view, whose context info is
		// an AdapterContextMenuInfo carrying the long-pressed row position.
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		if (libraryManager.isLoggedIn()) {
		Playlist playlist = (Playlist) getPlaylistAdapter().getItem(info.position);
		// Check if playlist is mine or if not check if is not a favorite
		User owner = playlist.getUser();

		// No favorite item is offered when the playlist has no owner or the owner is the current
		// user; otherwise id 7 removes an existing favorite and id 6 adds one.
		if ((owner != null)
		&& (libraryManager.getCurrentUser().getUserId() != owner.getUserId())) {
			if (libraryManager.isFavorite(playlist)) {
				menu.add(90, 7, 0, resources.getString(R.string.context_menu_remove_from_favorite_label));
			}
			else {
				menu.add(90, 6, 0, resources.getString(R.string.context_menu_add_to_favorite_label));
			}
		}
		}
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		inflater.inflate(R.menu.search_music_menu, menu);

		searchItem = menu.findItem(R.id.action_search);
		this.searchItem.setIcon(getActivity().getResources().getDrawable(
				R.drawable.ic_action_search));
		this.searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchView = (SearchView) this.searchItem.getActionView();

		// A very large maximum width keeps the search field from being capped, so it can span the
		// action bar.
		this.searchView.setMaxWidth(10000);
		this.searchItem.setActionView(this.searchView);
		// Expanded at once and, with iconified-by-default turned off below, shown as an open text
		// field rather than an icon.
		this.searchItem.expandActionView();

		this.searchView.setIconifiedByDefault(false);
		this.searchView.setQueryHint(getActivity().getResources().getString(R.string.hint_search_playlists));
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(final String newText) {

				// Returning false keeps the SearchView default handling; typing alone never starts
				// a search.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Progress is turned on here and off again in onQueryResults; only the plain text
				// is sent to the controller.
				mainActivity.setProgressVisible(true);
				searchController.searchPlaylists(query, PlaylistSearchFragment.this);

				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchView.getWindowToken(),
						0);
				// Returning true tells SearchView the submit was handled, so it takes no default
				// action of its own.
				return true;
			}
		});
	}

	/**
	 * Set in onActivityCreated; the submit listener and onResume both use it, so that step must
	 * come first.
	 */
	SearchController searchController;

	@Override
	public final void onResume() {
		super.onResume();

		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list takes focus off the search field; returning false lets the
				// list still scroll and handle clicks.
				searchView.clearFocus();
				return false;
			}
		});

		// The query is read from the activity intent on every resume. searchQuery is replaced and
		// searched only on the first resume or when the incoming query differs from the stored one.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null && bundle.containsKey("searchQuery")) {
			SearchQuery query = (SearchQuery) bundle.getSerializable("searchQuery");
			if (searchQuery == null || !searchQuery.equals(query)) {
				// first search, or search query changed
				searchQuery = query;
				// Only the song text of the intent query is searched here, and unlike a submit the
				// progress indicator is not turned on first.
				searchController.searchPlaylists(query.getSongQuery(), this);
			}
		}
	}

	private MenuItem searchItem;
	SearchView searchView;

	@Override
	public final void onQueryResults(final String query,
			final ArrayList results) {
		// Results can arrive after the fragment is detached; this check keeps the activity calls
		// and list update from running then.
		if (isAdded()) {
			mainActivity.setProgressVisible(false);
			// The title becomes the query string that was searched.
			mainActivity.setActionBarTitle(query, null);
			this.setPlaylists(results);
		}
	}
}
