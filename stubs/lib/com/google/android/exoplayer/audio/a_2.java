// Stand-in for ExoPlayer's audio capabilities (com.google.android.exoplayer.audio, obfuscated a_2).
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class a_2 {

  private a_2() {
  }

  public static a_2 a(Context context) {
    return new a_2();
  }
}
