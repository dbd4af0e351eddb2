/*
 * Plays a track whose plugin properties carry a "url" entry. It passes that URL to the service and
 * keeps it in mediaUrl, so reload can switch back to it.
 */
package com.dralatia.player.source;

import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

import java.util.Map;

/**
 * Player per sorgente custom
 */
public final class CustomSourcePlayer extends BasePlayer {


	public CustomSourcePlayer(DralatiaPlayerService context) {
		super(context);
	}

	@Override
	public final void loadTrack(Track item) {
		Map<String, String> p = (Map<String, String>) item.getPluginProperties();
		if (p.containsKey("url"))
			service.replaceAndPlay(mediaUrl = p.get("url"));
	}

	@Override
	public final void reload() {
		service.switchUrl(mediaUrl);
	}

	public final String getSourceName(){
		return "custom_source";
	}

}
