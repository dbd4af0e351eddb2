/*
 * Supplies the shared behaviour of every source player: pause, play and stop forward to the
 * service, and playback engines come from a factory keyed by the subclass's source name. mediaUrl
 * holds the last URL a subclass loaded, so that its reload can replay it.
 */
package com.dralatia.player.source;

import android.util.Log;

import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.playback.PlaybackEngine;
import com.dralatia.player.playback.PlayerFactory;

/**
 * Base per tutti i Player
 */
public abstract class BasePlayer implements SourcePlayer {

	final PlayerFactory handlerFactory;

	final DralatiaPlayerService service;

	/**
	 * Written by subclasses when a track loads and read back by their reload methods; it stays
	 * null until a subclass sets it.
	 */
	protected String mediaUrl;


	BasePlayer(DralatiaPlayerService service){
		this.service = service;
		this.handlerFactory = new PlayerFactory(service);
	}

	/**
	 * Abstract Player Pause
	 */
	@Override public void pause(){
		service.pausePlayback();
		service.pauseCursor();
	}


	/**
	 * Abstract Player Start
	 */
	@Override public void play(){
		service.resumePlayback();
		service.restore();
	}


	/**
	 * Abstract Player Stop
	 */
	@Override public void stop() {
		service.stopPlayer();
	}


	/**
	 * Callback onPlay
	 */
	@Override public void onPlay(){
		Log.i("AbstractPlayer","OnPlay");
	}


	/**
	 * Callback onComplete
	 */
	@Override public final void onComplete(){
		Log.i("AbstractPlayer", "onComplete");
	}


	/**
	 * Create Instance
	 */
	@Override public PlaybackEngine createHandler(int attempt) {
		// Passes this source's name and the attempt count to the factory, so each source can get a
		// different engine on each retry.
		return handlerFactory.getPlayer(getSourceName(), attempt);
	}


	@Override

	protected void finalize() throws Throwable {
		Log.i(getClass().toString(),"FINALIZE");
		super.finalize();
	}


	public abstract String getSourceName();
}
