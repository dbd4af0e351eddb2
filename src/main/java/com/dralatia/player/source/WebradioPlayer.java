/*
 * Plays a radio stream whose URL comes from the track's "url" plugin property, keeping both the
 * track and the URL. On play it broadcasts position 0, buffer 100 and duration 0.
 */
package com.dralatia.player.source;

import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

import java.util.Map;

/**
 * Player webRadio
 */
public final class WebradioPlayer extends BasePlayer {

	protected Track currentTrack;

	public WebradioPlayer(DralatiaPlayerService context) {
		super(context);
	}


	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		String url=null;
		// A null track is stored as it is and leads to playNext.
		currentTrack = item;
		if (currentTrack != null){
			Map<String, String> p= (Map<String, String>) currentTrack.getPluginProperties();
			if(p!=null && p.containsKey("url"))url=p.get("url");
		}
		// With no URL nothing can play, so the queue moves on.
		if (url != null) {
			service.replaceAndPlay(mediaUrl=url);
		}
		else{
			service.playNext();
		}

	}

	@Override public final void onPlay(){
		super.onPlay();
		service.broadcastPlayerUpdate(0, 100, 0);
	}

	public final String getSourceName(){
		return "webradio";
	}
}
