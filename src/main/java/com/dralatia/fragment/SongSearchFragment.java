/*
 * Searches songs or web radios from a text field plus a popup of service choices, showing popular
 * songs until a search result arrives. The options menu builds the search field: gaining focus
 * shows the popup, losing it hides it, and submit builds a SearchQuery from the text and the
 * popup's selected services. A query carried in the activity intent is searched on resume. Every
 * search result comes back through onSearchResults, which clears the loading state, hides the
 * popup and refills the inherited track list. Popup changes are posted through a Handler so they
 * run after the current callback.
 */
package com.dralatia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.dralatia.DralatiaApplication;
import com.dralatia.R;
import com.dralatia.controller.SearchController;
import com.dralatia.callback.SearchCallback;
import com.dralatia.model.search.SearchQuery;
import com.dralatia.ui.SearchServicesPopup;

import java.util.ArrayList;

public final class SongSearchFragment extends TrackListFragment
		implements SearchCallback {

	private SearchQuery searchQuery = null;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Replaces the superclass layout with the search layout; loadProgress is looked up here
		// too because showLoading depends on it.
		rootView = inflater.inflate(R.layout.search_layout, container, false);
		loadProgress = (LinearLayout) rootView.findViewById(R.id.loadProgress);
		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// super installs the TrackAdapter over tracks before the popular request can fill it.
		super.onActivityCreated(savedInstanceState);
		searchBarHelper = new SearchServicesPopup(activity);
		searchController = ((DralatiaApplication) activity.getApplication()).getSearchController();
		// Popular songs load only when the list is empty, so tracks this instance already holds
		// are kept.
		if (tracks.isEmpty()) {
			searchController.getPopularSongs(new SearchCallback() {
				@Override
				public void onSearchResults(SearchQuery query, ArrayList results) {
					// An intent query searched meanwhile keeps its results.
					if (searchQuery == null) {
						updateTrackList(results);
					}
				}
			});
		}
	}

	private void updateSearchBar(final boolean show) {
		// Posted so the popup change runs after the focus or result callback that triggered it has
		// returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (show) {
					searchBarHelper.show((ViewGroup) rootView, searchItem.getActionView());
				} else {
					searchBarHelper.hide((ViewGroup) rootView);
				}
			}
		});
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		// super is not called, so the play-all items from the superclass menu are not added to
		// this fragment's menu.
		inflater.inflate(R.menu.search_music_menu, menu);

		searchItem = menu.findItem(R.id.action_search);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setMaxWidth(10000);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(getActivity().getResources().getString(R.string.hint_search_songs));
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				updateSearchBar(hasFocus);
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String text) {
				showLoading(true);
				// Null or empty text starts no search but still hides the keyboard below.
				if (text != null && !text.isEmpty()) {
					SearchQuery query = new SearchQuery();
					query.setSongQuery(text);
					// searchBarHelper is only created in onActivityCreated; the check covers a
					// submit before that.
					if (searchBarHelper != null) {
						searchBarHelper.applySelectedServices(query);
					}
					// The web radio search wins whenever the selected services include webradios,
					// even alongside other services; for example webradios plus one other service
					// still goes to searchWebRadios.
					if (query.getServices().contains("webradios")) {
						searchController.searchWebRadios(query, SongSearchFragment.this);
					} else {
						searchController.searchSongs(query, SongSearchFragment.this);
					}
				}

				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchView.getWindowToken(),
						0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {

				return false;
			}

		});
		// Expanded once the listeners are set, so the field opens ready for typing.
		searchItem.expandActionView();
	}

	com.dralatia.ui.SearchServicesPopup searchBarHelper;
	SearchView searchView;
	View rootView;
	MenuItem searchItem;
	SearchController searchController;
	/**
	 * Bound to the looper of the thread that constructs the fragment; both popup helpers post to
	 * it.
	 */
	private final Handler handler = new Handler();
	
	@Override
	public final void onResume() {
		super.onResume();
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the popup and drops focus; returning false lets the list
				// still handle the touch.
				hideSearchBar();
				searchView.clearFocus();
				return false;
			}
		});
		// The intent query is stored and searched only on the first resume or when it differs from
		// the current one.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null && bundle.containsKey("searchQuery")) {
			SearchQuery query = (SearchQuery) bundle.getSerializable("searchQuery");
			if (searchQuery == null || !searchQuery.equals(query)) {
				// first search, or search query changed
				searchQuery = query;
				// The intent query is sent whole, and its services decide between the web radio
				// and the song search.
				if (query.getServices().contains("webradios")) {
					searchController.searchWebRadios(query, this);
				} else {
					searchController.searchSongs(query, this);
				}
			}
		}
	}

	@Override
	public final void onSearchResults(final SearchQuery query, final ArrayList tracks) {
		showLoading(false);
		// The title shows the searched text taken from the returned query, not from the field.
		activity.setActionBarTitle(query.getSongQuery(), null);
		updateSearchBar(false);
		// The results are copied into the inherited tracks list, replacing whatever was shown,
		// popular songs included.
		updateTrackList(tracks);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// Nothing of searchQuery is saved, so a recreated fragment starts with it null and
		// searches the intent query again on its next resume.
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Like updateSearchBar, this needs onActivityCreated to have created searchBarHelper before
	 * the posted hide runs.
	 */
	public final void hideSearchBar() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchBarHelper.hide((ViewGroup) rootView);
			}
		});
	}

}
