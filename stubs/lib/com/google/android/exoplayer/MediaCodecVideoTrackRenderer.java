// Stand-in for ExoPlayer's video renderer (com.google.android.exoplayer.MediaCodecVideoTrackRenderer): no video output here.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  public interface EventListener {

    void j();
  }

  /**
   * Only the source is kept. ExoPlayer's renderer decodes and draws video, and reports through the
   * handler and listener.
   */
  public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source, MediaCodecSelector selector,
      Handler handler, EventListener listener) {
    super(source);
  }
}
