package com.dralatia.net;

import com.dralatia.model.playlist.Playlist;

/**
 * Receives the playlist filled in by the playlist edit dialog.
 */
public interface PlaylistSelectListener {
  void onPlaylistReceived(Playlist playlist);
}
