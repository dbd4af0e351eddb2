// Stand-in for ExoPlayer's text renderer output (com.google.android.exoplayer.b, obfuscated f): no text is sent here.
package com.google.android.exoplayer.b;

public interface f {
}
