package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

import java.io.IOException;

/**
 * Downloads a stream into a local file.
 */
public interface Buffer {

    /**
     * @param listener listener of the errors, or null.
     */
    void setOnBufferErrorListener(OnBufferErrorListener listener);

    /**
     * @param listener listener of the progress, or null.
     */
    void setOnBufferProgressListener(OnBufferProgressListener listener);

    /**
     * @param listener listener of the state, or null.
     */
    void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    /**
     * Start the download.
     *
     * @throws IOException if the download can't start.
     */
    void start() throws IOException;

    /**
     * Stop the download.
     */
    void stop();

    /**
     * @return the length of the buffer file: the stream length plus the header.
     */
    long getBufferLength();
}
