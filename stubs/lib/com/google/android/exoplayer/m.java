// Stand-in for ExoPlayer's audio renderer (com.google.android.exoplayer, obfuscated m): no sound output here.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class m extends MediaCodecTrackRenderer {

  public m(ExtractorSampleSource source, o selector, Handler handler, n listener,
      com.google.android.exoplayer.audio.a_2 capabilities) {
    super(source);
  }
}
