// Stand-in for ExoPlayer's codec selector (com.google.android.exoplayer, obfuscated o).
package com.google.android.exoplayer;

public final class o {

  /** the default selector */
  public static final o a = new o();

  private o() {
  }
}
