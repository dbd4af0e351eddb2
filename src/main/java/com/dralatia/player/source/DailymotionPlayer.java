/*
 * Resolves a track's entry id to a stream URL through an asynchronous DailymotionExtractor and
 * plays it on the service, or skips to the next track when the result is null. The URL is kept in
 * mediaUrl for reload. stop cancels the pending extraction task before the base stop, and engines
 * are built here instead of coming from the factory.
 */
package com.dralatia.player.source;

import com.dralatia.dailymotion.DailymotionExtractor;
import com.dralatia.dailymotion.UrlCallback;
import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.PlaybackEngine;

/**
 * Player Dailymotion.
 * Estraggo la sorgente dalla piattaforma
 */

public final class DailymotionPlayer extends BasePlayer {


	private final DailymotionExtractor resolver;

	public DailymotionPlayer(DralatiaPlayerService context){
		super(context);
		resolver = new DailymotionExtractor();
	}


	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		resolver.startExtract(item.getEntryId(), new UrlCallback(){
			@Override
			public final void onUrl(String mediaUrl) {
				if(mediaUrl!=null){
					// The parameter shadows the field, so the outer instance is named to keep the
					// URL for reload.
					service.playUrl(DailymotionPlayer.this.mediaUrl = mediaUrl);
				}
				else{
					service.playNext();
				}
			}
		});
	}

	@Override public void stop(){
		resolver.cancelTask();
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
