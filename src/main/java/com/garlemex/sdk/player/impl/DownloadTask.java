package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * Download task, responsible of all of the downloads.
 * A DownloadTask can be stopped by the {@link #requestStop} method.
 */
final class DownloadTask implements Runnable {

    /** Parent buffer manager. */
    final BufferManager owner;

    /** The flag determining if a stop is requested or not. */
    private volatile boolean stopRequested;

    /**
     * Opened in the constructor, truncating any existing buffer file, and closed when run ends.
     */
    private OutputStream output;

    private final URI uri;

    /**
     * Default constructor.
     *
     * @param owner {@link BufferManager}
     * @param uri the URI to download
     * @throws IOException if the buffer {@link File} can't be created or opened
     */
    public DownloadTask(BufferManager owner, URI uri) throws IOException {
        // Resets the owner's counters so a restart writes the header again and reports progress
        // from zero.
        this.owner = owner;
        this.uri = uri;

        this.owner.lastReportedProgress = 0;
        this.owner.bytesReceived = 0;

        File bufferFile = new File(owner.bufferFilePath);
        if (bufferFile.exists() || bufferFile.createNewFile()) {
            this.output = new FileOutputStream(owner.bufferFilePath);
        } else {
            throw new IOException("Impossible to create buffer file.");
        }
    }

    /**
     * Stop this {@link DownloadTask} at next loop
     */
    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * Download the stream range by range until a stop is requested or the buffer is stopped.
     */
    @Override
    public final void run() {
        // Three consecutive failed ranges stop the buffer; a successful range resets the count.
        int errorBeforeNotify = 3;
        int errorCount = 0;

        long nextStartByte = 0;
        // Requests ranges of 500,000 bytes, for example 0 to 499,999 and then 500,000 to 999,999.
        long nextEndByte = nextStartByte + 500000L;

        // The loop ends once a stop is requested or the owner is stopped, including when
        // fetchRange stops it on an error.
        while (!stopRequested && owner.state != BufferState.STOPPED) {
            synchronized (owner.stateLock) {
                // Blocks until setState(STARTED) wakes the lock; an interrupt is reported and the
                // wait resumes.
                while (owner.state == BufferState.PAUSED) {
                    try {
                        owner.stateLock.wait();
                    } catch (InterruptedException e) {
                        owner.notifyError(e, owner.progress);
                    }
                }
            }
            try {
                // download and remember the bytes downloaded
                long bytesDownloaded = owner.fetchRange(uri, output, nextStartByte, nextEndByte);

                if (bytesDownloaded != 0) {
                    errorCount = 0; // success we reset the error count.
                }
            } catch (Exception e) {
                // Failures while paused are not counted.
                if (owner.state != BufferState.PAUSED && ++errorCount >= errorBeforeNotify) {
                    owner.notifyError(e, owner.progress);
                    owner.setState(BufferState.STOPPED);
                }
            }

            // next time download new bytes
            nextStartByte = owner.bytesReceived;
            nextEndByte = nextStartByte + 500000L;
        }

        // close the output stream
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                this.owner.notifyError(e, this.owner.progress);
            }
        }

        // Guarantees that the owner ends in STOPPED when the thread exits.
        owner.setState(BufferState.STOPPED);
    }
}
