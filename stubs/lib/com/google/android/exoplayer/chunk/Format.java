// Stand-in for ExoPlayer's media format (com.google.android.exoplayer.chunk.Format): only declared by the caller.
package com.google.android.exoplayer.chunk;

public final class Format {
}
