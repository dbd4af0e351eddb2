package com.dralatia.callback;

import com.dralatia.model.search.SearchQuery;
import com.dralatia.model.track.Track;

import java.util.ArrayList;

/**
 * Receives the tracks found for a query (null for popular songs).
 */
public interface SearchCallback {
  /**
   * query can be null for popular songs, so check it before use.
   */
  void onSearchResults(SearchQuery query, ArrayList<Track> tracks);
}
