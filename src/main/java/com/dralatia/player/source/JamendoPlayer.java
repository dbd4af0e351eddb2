/*
 * Plays a track from its "url" plugin property through the service, storing the URL in mediaUrl
 * for reload, and skips to the next track when the property is missing.
 */
package com.dralatia.player.source;

import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

import java.util.Map;

/**
 * Player per jamendo
 */
public final class JamendoPlayer extends BasePlayer {


	public JamendoPlayer(DralatiaPlayerService context) {
		super(context);
	}


	@Override
	public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		Map<String, String> p= (Map<String, String>) item.getPluginProperties();
		if(p.containsKey("url"))
			service.replaceAndPlay(mediaUrl = p.get("url"));
		else
			service.playNext();
	}

	public final String getSourceName(){
		return "jamendo";
	}
}
