package com.dralatia.callback;

import com.dralatia.model.playlist.Playlist;

/**
 * Called once a new playlist has its server id.
 */
public interface PlaylistCallback {
  /**
   * The playlist passed already has the server-assigned id.
   */
  void onPlaylistReady(Playlist playlist);
}
