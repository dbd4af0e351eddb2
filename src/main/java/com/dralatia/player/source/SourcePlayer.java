/*
 * Contract that each source player fulfils, so the service can load, control and reload tracks and
 * obtain a playback engine for each attempt.
 */
package com.dralatia.player.source;

import com.dralatia.model.track.Track;
import com.dralatia.player.playback.PlaybackEngine;

/**
 * Player per singolo plugin o sorgente
 */
public interface SourcePlayer {


	void play();

	void loadTrack(Track track);


	PlaybackEngine createHandler(int attempt);

	void reload();

	void stop();

	void pause();

	void onPlay();

	void onComplete();

}
