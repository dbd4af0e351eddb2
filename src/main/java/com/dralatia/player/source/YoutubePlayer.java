/*
 * Resolves a track's entry id to a stream URL through YoutubeExtractor and plays it on the
 * service, moving on when the result is null. The URL is kept in mediaUrl for reload, and stop
 * cancels a pending extraction before the base stop. Engines come from the shared factory under
 * the name "youtube".
 */
package com.dralatia.player.source;

import com.dralatia.DralatiaApplication;
import com.dralatia.SessionManager;
import com.dralatia.youtube.YoutubeExtractor;
import com.dralatia.youtube.YoutubeUrlListener;
import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

/**
 * Player Youtube.
 * Estraggo la sorgente dalla piattaforma
 */

public final class YoutubePlayer extends BasePlayer {

	private final SessionManager sessionManager;
	private final YoutubeExtractor resolver;

	public YoutubePlayer(DralatiaPlayerService context){
		super(context);
		resolver = new YoutubeExtractor();
		sessionManager = SessionManager.getInstance((DralatiaApplication) context.getApplication());
	}


	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		resolver.extract(item.getEntryId(), new YoutubeUrlListener(){
			@Override
			public final void onUrlResolved(String mediaUrl) {
				if(mediaUrl!=null){
					// The parameter shadows the field, so the outer instance is named explicitly
					// to keep the URL for reload.
					service.playUrl(YoutubePlayer.this.mediaUrl = mediaUrl);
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
		return "youtube";
	}
}
