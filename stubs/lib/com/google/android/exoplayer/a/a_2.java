// Stand-in for an ExoPlayer sample source type (com.google.android.exoplayer.a, obfuscated a_2): only declared by the caller.
package com.google.android.exoplayer.a;

public final class a_2 {
}
