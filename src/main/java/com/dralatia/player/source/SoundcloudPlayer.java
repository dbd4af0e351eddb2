/*
 * Builds a stream URL from the track's "url" plugin property by appending a consumer_key
 * parameter, plays it through the service and keeps it for reload. A missing map, a missing URL or
 * any exception skips to the next track.
 */
package com.dralatia.player.source;

import android.os.AsyncTask;

import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

import java.util.Map;

/**
 * Player per SOundcloud
 */
public final class SoundcloudPlayer extends BasePlayer {


	AsyncTask loadTask=null;


	public SoundcloudPlayer(DralatiaPlayerService context) {
		super(context);
	}


	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	@Override
	public final void loadTrack(Track item) {
		try{
			Map<String, String> p= (Map<String, String>) item.getPluginProperties();
			if(p!=null){
				String url=p.get("url");
				if(url!=null){
					// A URL containing secret_token gets the key joined with &, and any other URL
					// gets it joined with ?.
					if(!url.contains("secret_token"))
						mediaUrl=url+"?consumer_key=YOUR_SOUNDCLOUD_CONSUMER_KEY";
					else
						mediaUrl=url+"&consumer_key=YOUR_SOUNDCLOUD_CONSUMER_KEY";
					service.replaceAndPlay(mediaUrl);
				}
				else{
					service.playNext();
				}
			}else{
				service.playNext();
			}
		}catch(Exception e){
			e.printStackTrace();
			service.playNext();
		}
	}


	public final String getSourceName(){
		return "soundcloud";
	}
}
