// Stand-in for ExoPlayer's audio renderer event listener (com.google.android.exoplayer, obfuscated n): no events sent here.
package com.google.android.exoplayer;

public interface n {
}
