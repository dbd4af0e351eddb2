/*
 * Wraps an ExoPlayer and tracks its own setup state so renderers can be rebuilt for each source.
 * reset stops any prepared player and asks the RendererBuilder for renderers. The builder calls
 * back into setRenderers, which fills empty slots, sends the current surface to the video renderer
 * and prepares the player. getPlaybackState merges this setup state with ExoPlayer's own state,
 * and renderer events are posted to the Handler made in the constructor.
 */
package com.dralatia.player.playback;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayerController implements TextRenderer, ExoPlayer.Listener,
        MediaCodecAudioTrackRenderer.EventListener, BandwidthMeter.EventListener,
        MediaCodecVideoTrackRenderer.EventListener {

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final Handler eventHandler;
    private final CopyOnWriteArrayList listeners;

    private int lastPlayerState;
    private boolean lastIsPlaying;
    // 1: idle, 2: renderers being built, 3: renderers built
    private int playerState;

    private TrackRenderer renderer;
    private CodecCounters codecCounters;
    private Surface surface;
    private BandwidthMeter bandwidthMeter;
    private SampleSource sampleSource;

    private int savedVideoTrack;
    private boolean muted;

    public ExoPlayerController(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance();
        player.addListener(this);
        playerControl = new PlayerControl(player);
        // Created on the constructing thread, so it binds to that thread's Looper; the renderer
        // builder uses it for event callbacks and as the text renderer's looper.
        eventHandler = new Handler();
        listeners = new CopyOnWriteArrayList();
        lastPlayerState = 1;
        playerState = 1;
        // Renderer 2 gets track -1 before any renderers exist.
        player.setSelectedTrack(2, -1);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(ExoPlayer.Listener listener) {
        // Listeners go directly on the ExoPlayer, so they receive its raw states, not the adjusted
        // values from getPlaybackState.
        if (player != null)
            player.addListener(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        updateRenderers(false);
    }

    private void setVideoTrack(int track) {
        player.setSelectedTrack(0, track);
    }

    public void setMuted(boolean mute) {
        if (muted != mute) {
            muted = mute;
            // Muting saves the current track, disables video with track -1 and clears the surface;
            // the blocking send makes the video renderer drop the surface before this returns.
            // Unmuting only restores the track, so a surface must be supplied again through
            // setSurface.
            if (muted) {
                savedVideoTrack = player.getSelectedTrack();
                setVideoTrack(-1);
                surface = null;
                updateRenderers(true);
            } else {
                setVideoTrack(savedVideoTrack);
            }
        }

    }

    public void reset() {
        // Only a player prepared by setRenderers (state 3) is stopped; in state 1 or 2 nothing has
        // been prepared.
        if (playerState == 3)
            player.stop();
        sampleSource = null;
        renderer = null;
        // State 2 is set and announced before building, so getPlaybackState reports 2 while the
        // builder runs; with ExoRendererBuilder, setRenderers runs inside buildRenderers and moves
        // the state to 3.
        playerState = 2;
        notifyListeners();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Invoked with the renderers built by a {@link RendererBuilder}; empty slots get a placeholder renderer.
     */
    void setRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // The array must have at least four slots; null entries become DummyTrackRenderer
        // placeholders so prepare gets a full set.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        this.renderer = renderers[0];
        // Codec counters come from the video renderer in slot 0 if it is MediaCodec based, else
        // from slot 1, else null.
        this.codecCounters = renderer instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderer).codecCounters
                : renderers[1] instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderers[1]).codecCounters : null;
        this.bandwidthMeter = bandwidthMeter;
        // The surface is sent before prepare so the video renderer has it from the start.
        updateRenderers(false);
        player.prepare(renderers);
        playerState = 3;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        playerState = 1;
        surface = null;
        player.release();
    }

    private void updateRenderers(boolean blocking) {
        if (renderer == null)
            return;

        if (blocking)
            player.blockingSendMessage(renderer, surface);
        else
            player.sendMessage(renderer, surface);
    }

    public int getPlaybackState() {
        if (playerState == 2) {
            return 2;
        } else {
            int state = player.getPlaybackState();
            // Example: after setRenderers the state is 3 while ExoPlayer may still report 1
            // (idle); this returns 2, so callers never see idle between preparing and the player's
            // first state change.
            return playerState == 3 && state == 1
                    ? 2
                    : state;
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    Handler getHandler() {
        return eventHandler;
    }

    @Override
    public void onPlayerStateChanged(int state) {
        notifyListeners();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        playerState = 1;
        for (Object listener : listeners) {
        }
    }

    @Override
    public void j() {
            for (Object listener : listeners) {
            }
    }

    private void notifyListeners() {
        boolean playing = player.getPlayWhenReady();
        int state = getPlaybackState();
        // Only a change in playWhenReady or in the reported state updates the stored pair, so
        // repeated identical calls change nothing.
        if (lastIsPlaying != playing || lastPlayerState != state) {
            for (Object listener : listeners) {
            }
            lastIsPlaying = playing;
            lastPlayerState = state;
        }
    }
}
