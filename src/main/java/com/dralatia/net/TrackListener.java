package com.dralatia.net;

import com.dralatia.model.deezer.Track;

/**
 * Receives a track fetched from the garlemex API.
 */
public interface TrackListener {
  /**
   * Track here is the model.deezer type, not model.track.Track.
   */
  void onTrackReceived(Track track);
}
