// Stand-in for ExoPlayer's buffer allocator (com.google.android.exoplayer.upstream, obfuscated h).
package com.google.android.exoplayer.upstream;

public final class h {

  public h() {
  }
}
