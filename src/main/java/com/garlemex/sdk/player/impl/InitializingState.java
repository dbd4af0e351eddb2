/*
 * On entry, sets up one track in two phases. The first reports the play to the live policy when
 * one exists, validates the stream key, and reads the stream URL, seek permission and request
 * headers; any failure there stops the player and reports a player error. The second replaces the
 * buffer with one wired to the player's buffer listener, resets the listening record, progress and
 * position, moves to the ready state and starts downloading; an I/O or URI failure there stops the
 * player and reports a buffer error.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.log.LogRecord;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * The player is initializing the stream.
 */
final class InitializingState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    /**
     * The track ID.
     */
    private long trackId;

    /**
     * The private stream key.
     */
    private String streamKey;


    InitializingState(final BasicPlayer pPlayer, final long pTrackId, final String pStreamKey) {
        super(PlayerState.INITIALIZING);
        player = pPlayer;
        trackId = pTrackId;
        streamKey = pStreamKey;
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // Both are assigned only inside the first try, and each of its catches returns, so they
        // are always set when the second phase runs.
        final String streamUrl;
        final byte[] headers;
        try {
            if (player.livePolicy != null) {
                player.livePolicy.reportPlay(trackId);
            }
            // The primary key is used when present, otherwise the fallback key.
            player.urlDecoder.validateStream(streamKey, player.primaryKey != null ? player.primaryKey : player.fallbackKey, player.nativePlayer.getId());
            streamUrl = player.urlDecoder.getUrl(player.nativePlayer.getId());
            player.nativePlayer.init(trackId);
            // Seeking is allowed only for the MOD media format.
            player.allowedToSeek = player.urlDecoder.getMediaFormat(player.nativePlayer.getId()) == AudioQuality.MOD;
            headers = player.headerFactory.generateToken(trackId, streamKey);
        } catch (InvalidStreamTokenException e) {
            player.handleError(e);
            return;
        } catch (IllegalStateException e) {
            player.handleError(e);
            return;
        } catch (RuntimeException e) {
            player.handleError(e);
            return;
        } catch (NotAllowedToPlayThatSongException e) {
            player.handleError(e);
            return;
        } catch (StreamKeyException e) {
            player.handleError(e);
            return;
        }

        try {
            // Detach the previous buffer's listeners so its callbacks no longer reach this player.
            if (player.buffer != null) {
                player.buffer.setOnBufferErrorListener(null);
                player.buffer.setOnBufferProgressListener(null);
                player.buffer.setOnBufferStateChangeListener(null);
            }

            player.buffer = player.bufferManagerFactory.createBuffer(streamUrl, headers);
            player.buffer.setOnBufferErrorListener(player.bufferListener);
            player.buffer.setOnBufferProgressListener(player.bufferListener);
            player.buffer.setOnBufferStateChangeListener(player.bufferListener);

            player.listeningTracker = new LogRecord(trackId, player.urlDecoder.getMediaFormat(player.nativePlayer.getId()), player.urlDecoder.isReadable(player.nativePlayer.getId()));
            // Zero skips the no-going-backward check, so progress resets even after a previous
            // track.
            player.setBufferProgress(0);
            player.updatePosition(0, false);
            // Ready is set before the buffer starts, so progress callbacks are not met by the
            // INITIALIZING state, which checkPlaybackState ignores.
            player.setState(new ReadyState(player));
            player.buffer.start();
        } catch (ClientProtocolException e) {
            player.handleStopError(e);
        } catch (URISyntaxException e) {
            player.handleStopError(e);
        } catch (IOException e) {
            player.handleStopError(e);
        }
    }
}
