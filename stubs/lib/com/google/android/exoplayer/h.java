// Stand-in for ExoPlayer's player factory (com.google.android.exoplayer, obfuscated h).
package com.google.android.exoplayer;

public final class h {

  private h() {
  }

  public static f a() {
    return new f();
  }
}
