// Stand-in for ExoPlayer's codec counters (com.google.android.exoplayer.CodecCounters): only kept by the caller, never read.
package com.google.android.exoplayer;

/**
 * This class has no counters here. ExoPlayer's class has public count fields.
 */
public final class CodecCounters {
}
