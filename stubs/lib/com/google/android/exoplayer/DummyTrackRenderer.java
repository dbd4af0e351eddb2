// Stand-in for ExoPlayer's dummy renderer (com.google.android.exoplayer.DummyTrackRenderer): fills an empty slot.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

  public DummyTrackRenderer() {
    super(null);
  }
}
