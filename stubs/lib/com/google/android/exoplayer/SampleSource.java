// Stand-in for ExoPlayer's sample source type (com.google.android.exoplayer.SampleSource): only declared by the caller.
package com.google.android.exoplayer;

/**
 * An empty class here; ExoPlayer's SampleSource is an interface with reading methods.
 */
public final class SampleSource {
}
