// Stand-in for ExoPlayer's buffer allocator (com.google.android.exoplayer.upstream.DefaultAllocator).
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

  /**
   * Allocates nothing, unlike ExoPlayer's allocator.
   */
  public DefaultAllocator() {
  }
}
