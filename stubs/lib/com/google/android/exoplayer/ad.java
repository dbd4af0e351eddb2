// Stand-in for ExoPlayer's track renderer base (com.google.android.exoplayer, obfuscated ad): keeps the source it renders.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class ad {

  final ExtractorSampleSource source;

  protected ad(ExtractorSampleSource source) {
    this.source = source;
  }
}
