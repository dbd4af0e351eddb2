// Stand-in for ExoPlayer's track renderer base (com.google.android.exoplayer.TrackRenderer): keeps the source it renders.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * No render lifecycle here, unlike ExoPlayer's TrackRenderer.
 */
public abstract class TrackRenderer {

  final ExtractorSampleSource source;

  protected TrackRenderer(ExtractorSampleSource source) {
    this.source = source;
  }
}
