// Stand-in for ExoPlayer's bandwidth meter type (com.google.android.exoplayer.upstream.BandwidthMeter).
package com.google.android.exoplayer.upstream;

/**
 * No bitrate estimate here; ExoPlayer's meter reports one through getBitrateEstimate.
 */
public interface BandwidthMeter {

  /** No events are sent here. */
  interface EventListener {
  }
}
