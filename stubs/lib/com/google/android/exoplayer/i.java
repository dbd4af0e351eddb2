// Stand-in for ExoPlayer's player listener (com.google.android.exoplayer, obfuscated i).
package com.google.android.exoplayer;

public interface i {

  /** state: 1 idle, 2 preparing, 4 ready, 5 ended */
  void a(int state);

  void a(ExoPlaybackException error);
}
