package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.log.LogSender2;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.impl.LiveSession;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.impl.BasicPlayer;
import com.garlemex.sdk.player.impl.BufferFactory;
import com.garlemex.sdk.player.impl.NativePlayerImpl;
import com.garlemex.sdk.player.impl.StreamServiceImpl;
import com.garlemex.sdk.player.impl.TokenGenerator;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.File;

import org.json.JSONObject;

/**
 * Plays full Deezer tracks for the user of a {@link DeezerConnect}. One player may be live at a
 * time: release it before making another.
 */
public class TrackPlayer {

    /**
     * The last player made.
     */
    private static TrackPlayer current;

    private final DeezerConnect connect;

    private final NetworkStateChecker networkChecker;

    private final BasicPlayer player;

    /**
     * @param application the application.
     * @param connect the connection of the user, with an access token.
     * @param networkChecker the network checker.
     * @throws DeezerError if the connection has no access token.
     * @throws TooManyPlayersExceptions if another player is not released.
     */
    public TrackPlayer(final Application application, final DeezerConnect connect,
            final NetworkStateChecker networkChecker) throws DeezerError, TooManyPlayersExceptions {
        // The check and the assignment of current share the class lock, so two threads can't both
        // pass and make two live players.
        synchronized (TrackPlayer.class) {
            // Only a RELEASED previous player allows a new one; a STOPPED one still counts as
            // live.
            if (current != null && current.player.getPlayerState() != PlayerState.RELEASED) {
                throw new TooManyPlayersExceptions("Release the current TrackPlayer before making another one.");
            }
            // Both refusals come before startCheck, so a refused construction leaves no network
            // watch running.
            if (connect.getAccessToken() == null) {
                throw new DeezerError("TrackPlayer needs a DeezerConnect with an access token.");
            }
            this.connect = connect;
            this.networkChecker = networkChecker;
            networkChecker.startCheck(application);
            this.player = new BasicPlayer(new NativePlayerImpl(), new StreamServiceImpl(),
                    new BufferFactory(new File(application.getCacheDir(), "track_buffer").getPath(), networkChecker),
                    new TokenGenerator(application), new LiveSession(connect),
                    new LogSender2(connect), NativePlayerImpl.PRIMARY_KEY, NativePlayerImpl.FALLBACK_KEY);
            // Set only once construction succeeded; a thrown constructor leaves the previous
            // player as current.
            current = this;
        }
    }

    /**
     * Get the track's stream token off the main thread, then load the track. Without a token the
     * stream service refuses the track and the error listeners are told.
     *
     * @param trackId the track id.
     */
    public void playTrack(final long trackId) {
        // requestSync blocks, so each call starts its own thread. Nothing orders the init calls of
        // calls made close together.
        new Thread() {
            @Override
            public void run() {
                String token = null;
                try {
                    token = new JSONObject(connect.requestSync(new DeezerRequest("track/" + trackId + "/token")))
                            .getString("token");
                } catch (Exception e) {
                    // token stays null.
                }
                // Runs even when the token is null, including when the reply has no "token", so
                // every failure still goes through init.
                player.init(trackId, token);
            }
        }.start();
    }

    public void setPlayerProgressInterval(final long intervalMs) {
        player.setPlayerProgressInterval(intervalMs);
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    /**
     * Release the player; another one may be made afterwards.
     */
    public void release() {
        player.release();
        // The network watch stops only if release really reached RELEASED; otherwise it keeps
        // running.
        if (player.getPlayerState() == PlayerState.RELEASED) {
            networkChecker.stopCheck();
        }
    }

    public void addOnBufferProgressListener(final OnBufferProgressListener listener) {
        player.addOnBufferProgressListener(listener);
    }

    public void addOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
        player.addOnPlayerStateChangeListener(listener);
    }

    public void addOnPlayerErrorListener(final OnPlayerErrorListener listener) {
        player.addOnPlayerErrorListener(listener);
    }

    public void addOnPlayerProgressListener(final OnPlayerProgressListener listener) {
        player.addOnPlayerProgressListener(listener);
    }
}
