/*
 * Resolves a track's entry id to a stream URL through an asynchronous VimeoExtractor and plays it
 * on the service, or moves to the next track when no URL comes back. The resolved URL is kept in
 * mediaUrl for reload. stop cancels any pending extraction before the service stops, and
 * createHandler builds its engine directly instead of using the factory.
 */
package com.dralatia.player.source;

import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.PlaybackEngine;
import com.dralatia.vimeo.VimeoExtractor;
import com.dralatia.vimeo.VimeoUrlListener;

/**
 * Player vimeo.
 * Estraggo la sorgente dalla piattaforma
 */

public final class DailymotionLegacyPlayer extends BasePlayer {


	private final VimeoExtractor resolver;

	public DailymotionLegacyPlayer(DralatiaPlayerService context){
		super(context);
		resolver = new VimeoExtractor();
	}


	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		resolver.extract(item.getEntryId(), new VimeoUrlListener(){
			@Override
			public final void onUrlResolved(String mediaUrl) {
				if(mediaUrl!=null){
					// The parameter shadows the field, so the outer instance is named to store the
					// URL for reload.
					service.playUrl(DailymotionLegacyPlayer.this.mediaUrl = mediaUrl);
				}
				else{
					service.playNext();
				}
			}
		});
	}

	@Override public void stop(){
		resolver.cancel();
		super.stop();
	}

	public final String getSourceName(){
		return "dailymotion";
	}

	@Override public final PlaybackEngine createHandler(int attempt) {
		// After the first attempt no engine is returned, and the caller has to handle null.
		return attempt > 1 ? null : new AndroidMediaPlayer(service);
	}
}
