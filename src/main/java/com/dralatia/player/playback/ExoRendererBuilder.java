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
import com.google.android.exoplayer.upstream.i;
import com.google.android.exoplayer.upstream.k;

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
        com.google.android.exoplayer.upstream.h bandwidthMeter = new com.google.android.exoplayer.upstream.h();
        i handler = new i(player.getHandler());
        k dataSource = new k(context, handler, userAgent);

        ExtractorSampleSource source = new ExtractorSampleSource(uri, dataSource, bandwidthMeter);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, source,
                MediaCodecSelector.DEFAULT, player.getHandler(), player);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(source, MediaCodecSelector.DEFAULT,
                player.getHandler(), player, AudioCapabilities.getCapabilities(context));
        TextTrackRenderer textRenderer = new TextTrackRenderer(source,
                player, player.getHandler().getLooper());

            // Slot 3 stays null and setRenderers fills it with a placeholder.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            player.setRenderers(renderers, handler);
    }
}
