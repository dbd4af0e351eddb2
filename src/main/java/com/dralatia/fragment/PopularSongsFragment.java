/*
 * Shows popular songs in TrackListFragment's list. onActivityCreated sets the title and resets the
 * context group. Only when tracks is empty does it ask SearchController for popular songs, and the
 * results go to updateTrackList. onResume sets the title again from a different string resource.
 */
package com.dralatia.fragment;

import android.os.Bundle;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.callback.SearchCallback;
import com.dralatia.controller.SearchController;
import com.dralatia.model.search.SearchQuery;
import com.dralatia.model.track.Track;

import java.util.ArrayList;

public final class PopularSongsFragment extends TrackListFragment {
	private SearchController searchController;
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 activity=(MainActivity)getActivity();
		 activity.setActionBarTitle(activity.getResources().getString(R.string.popular_songs_title), null);
		 resetContextGroup();
		 searchController=((DralatiaApplication)getActivity().getApplication()).getSearchController();
		 // A non-empty tracks list skips the request and keeps what is already shown.
		 if(tracks.isEmpty()){
			 searchController.getPopularSongs(new SearchCallback(){

				@Override
				public void onSearchResults(SearchQuery searchQuery,
						ArrayList<Track> tracks) {
					updateTrackList(tracks);
				}
			 });
		 }
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		activity.setActionBarTitle(activity.getResources().getString(R.string.popular_menu_label), null);
	}
}
