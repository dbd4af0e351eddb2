// Stand-in for ExoPlayer's codec selector (com.google.android.exoplayer.MediaCodecSelector).
package com.google.android.exoplayer;

/**
 * Holds no decoder lookup, unlike ExoPlayer's selector.
 */
public final class MediaCodecSelector {

  public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

  private MediaCodecSelector() {
  }
}
