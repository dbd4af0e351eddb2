// Stand-in for ExoPlayer's MediaCodecTrackRenderer (com.google.android.exoplayer): a renderer with codec counters.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class MediaCodecTrackRenderer extends ad {

  /** codec counters */
  public final b_2 a = new b_2();

  protected MediaCodecTrackRenderer(ExtractorSampleSource source) {
    super(source);
  }
}
