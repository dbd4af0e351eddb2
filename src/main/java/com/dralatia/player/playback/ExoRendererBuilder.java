/*
 * Builds the renderer set for one URI. A single extractor-based sample source is read through a
 * URI data source that reports to a bandwidth meter. It feeds the video, audio and text renderers,
 * which go to the controller's setRenderers. The controller is the event listener for each
 * renderer, and its Handler carries their events.
 */
package com.dralatia.player.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExoRendererBuilder implements RendererBuilder {

    private final Uri uri;
    private final Context context;
    private final String userAgent;

    public ExoRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public final void buildRenderers(ExoPlayerController player) {
        DefaultAllocator allocator = new DefaultAllocator();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getHandler());
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // All three renderers draw their tracks from this one source.
        ExtractorSampleSource source = new ExtractorSampleSource(uri, dataSource, allocator);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, source,
                MediaCodecSelector.DEFAULT, player.getHandler(), player);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(source, MediaCodecSelector.DEFAULT,
                player.getHandler(), player, AudioCapabilities.getCapabilities(context));
        TextTrackRenderer textRenderer = new TextTrackRenderer(source,
                player, player.getHandler().getLooper());

            // Slot order matters: the controller sends the surface to slot 0, takes codec counters
            // from slot 0 or 1 and sets a track on slot 2; slot 3 stays null and becomes a
            // DummyTrackRenderer.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            player.setRenderers(renderers, bandwidthMeter);
    }
}
