package com.dralatia.callback;

import com.dralatia.model.playlist.Playlist;

import java.util.ArrayList;

/**
 * Receives the playlists found for a query ("" for popular playlists).
 */
public interface SearchResultCallback {
  /**
   * Popular playlists are detected by query being "", not null.
   */
  void onQueryResults(String query, ArrayList<Playlist> playlists);
}
