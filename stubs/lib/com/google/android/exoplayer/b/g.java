// Stand-in for ExoPlayer's text renderer (com.google.android.exoplayer.b, obfuscated g): no subtitles here.
package com.google.android.exoplayer.b;

import android.os.Looper;

import com.google.android.exoplayer.ad;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class g extends ad {

  public g(ExtractorSampleSource source, f output, Looper looper) {
    super(source);
  }
}
