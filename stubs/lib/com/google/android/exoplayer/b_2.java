// Stand-in for ExoPlayer's codec counters (com.google.android.exoplayer, obfuscated b_2): only kept by the caller, never read.
package com.google.android.exoplayer;

public final class b_2 {
}
