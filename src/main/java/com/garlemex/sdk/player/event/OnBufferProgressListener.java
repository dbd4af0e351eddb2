package com.garlemex.sdk.player.event;

/**
 * Listener of the buffer progress.
 */
public interface OnBufferProgressListener {

    /**
     * @param percent the buffered percentage, 0 to 100.
     */
    void onBufferProgress(double percent);
}
