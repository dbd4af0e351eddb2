// Stand-in for ExoPlayer's default bandwidth meter (com.google.android.exoplayer.upstream.DefaultBandwidthMeter).
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

  /**
   * The handler is ignored and nothing is measured, unlike ExoPlayer's meter.
   */
  public DefaultBandwidthMeter(Handler handler) {
  }
}
