/*
 * Plays a Deezer track either in full through the SDK's TrackPlayer or, when the track has no
 * usable stream, as a preview URL through the service. loadTrack fetches the track metadata
 * asynchronously from DeezerController. On reply it builds a TrackPlayer, wires listeners that
 * forward state and progress to the service, then starts the track. pause, play and stop act on
 * the TrackPlayer when one exists, then let the base class command the service.
 */
package com.dralatia.player.source;

import com.dralatia.DralatiaApplication;
import com.dralatia.SessionManager;
import com.dralatia.controller.DeezerController;
import com.dralatia.model.track.Track;
import com.dralatia.net.TrackListener;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.PlaybackEngine;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

/**
 * Player Deezer
 */
public final class DeezerPlayer extends BasePlayer {

	private final DeezerController deezerController;
	// to play streams
	TrackPlayer trackPlayer;


	/**
	 * bufferProgress is the last value the SDK reported and is divided by 100 below, as a
	 * percentage; position and durationMs feed the progress broadcast.
	 */
	double bufferProgress;
	int position, durationMs;
	// Set by stop, so a track reply that arrives later plays nothing.
	boolean stopped;

	public DeezerPlayer(DralatiaPlayerService context){
		super(context);
		deezerController = new DeezerController(context.getApplicationContext(), SessionManager.getInstance((DralatiaApplication) context.getApplication()));
	}


	@Override
	public final void loadTrack(Track item) {
		deezerController.getTrack(item.getEntryId(), new TrackListener() {
			@Override
			public final void onTrackReceived(final com.dralatia.model.deezer.Track track) {
				if(stopped) return;

				// A full stream needs a non-empty stream field that is not the literal "false" and
				// the streamable flag; any other track falls back to its preview.
				if(track.getStream()!=null && !track.getStream().isEmpty() && !"false".equals(track.getStream()) && track.isStreamable()){
					try {
						trackPlayer = new TrackPlayer(service.getApplication(), deezerController.getConnect(), new WifiAndMobileNetworkStateChecker());
						trackPlayer.setPlayerProgressInterval(1000);

						trackPlayer.addOnBufferProgressListener(new OnBufferProgressListener() {
							@Override public void onBufferProgress(double progress) {
								bufferProgress = progress;
							}
						});


						trackPlayer.addOnPlayerStateChangeListener(new OnPlayerStateChangeListener(){
							@Override public void onPlayerStateChange(PlayerState state, long positionMs) {
								// Each SDK state maps to an integer code for the service. READY
								// also starts playback, so playTrack below needs no separate play
								// call, and PLAYBACK_COMPLETED advances the queue.
								if(state == PlayerState.INITIALIZING) service.setPlayerState(1);
								if(state == PlayerState.PLAYBACK_COMPLETED) service.playNext();
								if(state == PlayerState.READY){ service.setPlayerState(2); trackPlayer.play(); }
								if(state == PlayerState.PAUSED) service.setPlayerState(4);
								if(state == PlayerState.PLAYING)service.setPlayerState(3);
								if(state == PlayerState.STOPPED)service.setPlayerState(0);
								if(state == PlayerState.RELEASED)service.setPlayerState(0);
							}
						});

						trackPlayer.addOnPlayerErrorListener(new OnPlayerErrorListener(){ @Override public void onPlayerError(Exception e, long positionMs) { e.printStackTrace(); }	});

						trackPlayer.addOnPlayerProgressListener(new OnPlayerProgressListener(){
							@Override public void onPlayerProgress(long positionMs) {
								position=(int) positionMs;
								// The buffered amount is the percentage applied to the duration:
								// with bufferProgress 40 and durationMs 200000, 40*200000/100
								// gives 80000.
								service.broadcastPlayerUpdate(position, (int) (bufferProgress*durationMs/100), durationMs);
							}
						});

					} catch (DeezerError e) {
						e.printStackTrace();
						// An SDK error during setup skips to the next track.
						service.playNext();
						return;
					} catch (TooManyPlayersExceptions e) {
						// On this exception trackPlayer may still hold an older or null player, so
						// the track is not played.
						e.printStackTrace();
						return;
					}

					// Multiplied by 1000, so 180 becomes 180000, and set before playTrack so the
					// first progress broadcast already uses it.
					durationMs=track.getDuration()*1000;
					trackPlayer.playTrack(track.getId());
				}
				else{
					service.replaceAndPlay(mediaUrl=track.getPreview());
				}
			}
		});
	}

	@Override public final void pause(){
		if(trackPlayer!=null)trackPlayer.pause();
		super.pause();
	}

	@Override public final void play(){
		if(trackPlayer!=null)trackPlayer.play();
		super.play();
	}



	@Override public final void stop(){
		stopped=true;
		// The SDK player is stopped and released before the service stops.
		if(trackPlayer!=null){
			trackPlayer.stop();
			trackPlayer.release();
		}
		super.stop();
	}

	@Override public final void reload() {
		service.switchUrl(mediaUrl);
	}

	public final String getSourceName(){
		return "deezer";
	}

	@Override public final PlaybackEngine createHandler(int attempt) {
		// Preview URLs play through this engine; after the first attempt no engine is returned,
		// so a failing preview is skipped instead of retried for ever.
		return attempt > 1 ? null : new AndroidMediaPlayer(service);
	}
}
