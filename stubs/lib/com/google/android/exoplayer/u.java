// Stand-in for ExoPlayer's video renderer (com.google.android.exoplayer, obfuscated u): no video output here.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class u extends MediaCodecTrackRenderer {

  public u(Context context, ExtractorSampleSource source, o selector, Handler handler, v listener) {
    super(source);
  }
}
