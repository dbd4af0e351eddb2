// Stand-in for ExoPlayer's player control (com.google.android.exoplayer.util, obfuscated p).
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.f;

public final class p {

  private final f player;

  public p(f player) {
    this.player = player;
  }

  public void pause() {
    player.a(false);
  }
}
