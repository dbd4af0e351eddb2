// Stand-in for ExoPlayer's audio renderer (com.google.android.exoplayer.MediaCodecAudioTrackRenderer): no sound output here.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  /** No events are sent here. */
  public interface EventListener {
  }

  public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector, Handler handler,
      EventListener listener, AudioCapabilities capabilities) {
    // The other arguments are ignored here; ExoPlayer's renderer uses them to decode and play
    // audio.
    super(source);
  }
}
