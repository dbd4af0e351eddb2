// Stand-in for ExoPlayer's text renderer (com.google.android.exoplayer.text.TextTrackRenderer): no subtitles here.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class TextTrackRenderer extends TrackRenderer {

  public TextTrackRenderer(ExtractorSampleSource source, TextRenderer output, Looper looper) {
    // Output and looper are ignored here.
    super(source);
  }
}
