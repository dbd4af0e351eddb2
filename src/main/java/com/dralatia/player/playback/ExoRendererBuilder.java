package com.dralatia.player.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ad;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.m;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.u;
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

        u videoRenderer = new u(context, source,
                o.a, player.getHandler(), player);
        m audioRenderer = new m(source, o.a,
                player.getHandler(), player, com.google.android.exoplayer.audio.a_2.a(context));
        com.google.android.exoplayer.b.g textRenderer = new com.google.android.exoplayer.b.g(source,
                player, player.getHandler().getLooper());

            // Slot 3 stays null and setRenderers fills it with a placeholder.
            ad[] renderers = new ad[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            player.setRenderers(renderers, handler);
    }
}
