// Stand-in for ExoPlayer's video renderer event listener (com.google.android.exoplayer, obfuscated v).
package com.google.android.exoplayer;

public interface v {

  void j();
}
