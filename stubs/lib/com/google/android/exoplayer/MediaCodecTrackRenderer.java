// Stand-in for ExoPlayer's MediaCodecTrackRenderer (com.google.android.exoplayer): a renderer with codec counters.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  /**
   * Nothing here updates these counters; ExoPlayer's renderers count decoded buffers in them.
   */
  public final CodecCounters codecCounters = new CodecCounters();

  protected MediaCodecTrackRenderer(ExtractorSampleSource source) {
    super(source);
  }
}
