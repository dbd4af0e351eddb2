// Stand-in for ExoPlayer's default bandwidth meter (com.google.android.exoplayer.upstream, obfuscated i).
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class i implements c {

  public i(Handler handler) {
  }
}
