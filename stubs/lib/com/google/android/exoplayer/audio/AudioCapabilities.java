// Stand-in for ExoPlayer's audio capabilities (com.google.android.exoplayer.audio.AudioCapabilities).
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

  private AudioCapabilities() {
  }

  /**
   * The context is ignored, while ExoPlayer reads the HDMI audio plug state from it.
   */
  public static AudioCapabilities getCapabilities(Context context) {
    return new AudioCapabilities();
  }
}
