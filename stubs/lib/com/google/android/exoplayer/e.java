// Stand-in for ExoPlayer's dummy renderer (com.google.android.exoplayer, obfuscated e): fills an empty slot.
package com.google.android.exoplayer;

public final class e extends ad {

  public e() {
    super(null);
  }
}
