// Stand-in for ExoPlayer's bandwidth meter event listener (com.google.android.exoplayer.upstream, obfuscated d): no events sent here.
package com.google.android.exoplayer.upstream;

public interface d {
}
