// Stand-in for ExoPlayer's bandwidth meter type (com.google.android.exoplayer.upstream, obfuscated c).
package com.google.android.exoplayer.upstream;

public interface c {
}
