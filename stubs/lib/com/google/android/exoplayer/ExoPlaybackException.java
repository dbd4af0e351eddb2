// Stand-in for ExoPlayer's ExoPlaybackException (com.google.android.exoplayer).
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
