package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads one URI into a local buffer file on a background DownloadTask, tracking progress and a
 * PAUSED/STARTED/STOPPED state. STOPPED is terminal: any later change to another state throws.
 */
public final class BufferManager extends AbstractBufferManager {

    private final URI uri;

    /**
     * Read and written from the download thread, the caller and network callbacks without a lock;
     * the pause loop in DownloadTask waits on stateLock for STARTED.
     */
    BufferState state = BufferState.PAUSED;

    private HttpClient httpClient;

    /**
     * Total resource size from the last Content-Range header, or the body length of a plain 200
     * answer, excluding the header bytes; 0 when unknown, which turns off progress reporting.
     */
    private long bufferLength;

    /** The bytes currently downloaded. */
    long bytesReceived;

    /**
     * With 3.0, progress is reported about every 3 percent, for example at 3.1, 6.2 and so on,
     * rather than on every read.
     */
    private double progressThreshold = 3.00; // progress step between notifications, in percent

    /** The download progress, in percent. */
    double progress;

    /** The last reported download progress, in percent. */
    double lastReportedProgress;

    /**
     * Written to the output before the first downloaded byte and counted in getBufferLength.
     */
    private final byte[] header;

    /**
     * Monitor the download thread waits on while paused; setState notifies it when entering
     * STARTED.
     */
    final Object stateLock = new Object();

    private DownloadTask downloadTask;

    /** The path to the cache file where we download partial data. */
    final String bufferFilePath;

    private final NetworkStateChecker networkChecker;

    /**
     * Create a BufferManager with the specified parameters.
     * @param httpClient {@link HttpClient}
     * @param uri {@link URI}
     * @param header Buffer's header
     * @param bufferFilePath Path of the temporary buffer file used by the {@link Buffer}
     * @param networkChecker manager to know if the network is available
     * @throws URISyntaxException if uri is malformed
     */
    public BufferManager(HttpClient httpClient, String uri, byte[] header, String bufferFilePath,
            NetworkStateChecker networkChecker) throws URISyntaxException {
        this(httpClient, new URI(uri), header, bufferFilePath, networkChecker);
    }

    /**
     * Create a BufferManager with the specified parameters.
     */
    private BufferManager(HttpClient httpClient, URI uri, byte[] header, String bufferFilePath,
            NetworkStateChecker networkChecker) {
        if (httpClient == null) {
            throw new InvalidParameterException("Null httpClient are not supported.");
        }

        if (uri == null) {
            throw new InvalidParameterException("Null uri are not supported.");
        }

        if (bufferFilePath == null) {
            throw new InvalidParameterException("Null pathBufferFile are not supported.");
        }

        if (header == null) {
            throw new InvalidParameterException("Null header are not supported.");
        }

        this.httpClient = httpClient;
        this.uri = uri;
        this.bufferFilePath = bufferFilePath;

        this.networkChecker = networkChecker;
        if (this.networkChecker != null) {
            this.networkChecker.setNetworkStateListener(new NetworkStateHandler(this));
        }

        // Defensive copy, so later changes to the caller's array do not alter the bytes written to
        // the buffer.
        this.header = new byte[header.length];
        System.arraycopy(header, 0, this.header, 0, header.length);
    }

    /**
     * Download a byte range of the resource and store it into the buffer.
     *
     * @param uri the URI to download
     * @param output stream where data will be copied
     * @param start start position of the download, inclusive.
     * @param end end position of the download, exclusive. The byte at this offset is not included.
     * @return The number of bytes read
     */
    final long fetchRange(URI uri, OutputStream output, long start, long end) {
        // Stays 0 when the request fails, which DownloadTask treats as no progress and so does not
        // reset its error count.
        long bytesDownloaded = 0;
        InputStream input = null;
        HttpGet request = null;

        try {
            // initialize an http GET request for this uri
            request = new HttpGet(uri);

            // parameter initialization
            HttpParams httpParameters = new BasicHttpParams();
            // Per-request params carry the 30 second timeouts for this call only.
            request.setParams(httpParameters);

            // defines a timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

            // defines the socket timeout in milliseconds,
            // which is the timeout for waiting for data
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

            // header initialization : byte range
            request.setHeader("Range", "bytes=" + start + "-" + (end - 1));

            // Any failure here stops the buffer for good, since STOPPED cannot be left.
            input = executeRequest(request);
        } catch (ClientProtocolException e) {
            notifyError(e, progress);
            setState(BufferState.STOPPED);
        } catch (IllegalStateException e) {
            notifyError(e, progress);
            setState(BufferState.STOPPED);
        } catch (IOException e) {
            notifyError(e, progress);
            setState(BufferState.STOPPED);
        }

        if (input != null) {
            try {
                bytesDownloaded = copyStream(input, output);
                // Once the byte count reaches the announced total, the download is complete and
                // the buffer stops.
                if (bytesReceived == bufferLength) {
                    setState(BufferState.STOPPED);
                }
            } catch (FileNotFoundException e) {
                notifyError(e, progress);
                setState(BufferState.STOPPED);
            } catch (IOException e) {
                notifyError(e, progress);
                setState(BufferState.STOPPED);
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    // Ignore close errors on input stream.
                }
            }
        }
        return bytesDownloaded;
    }

    /**
     * Execute the request
     *
     * @param request {@link HttpGet}
     * @return {@link InputStream} if request succeed or throw {@link IOException} if HTTP
     *         response code is neither 200 nor 206
     * @throws IOException if HTTP error
     */
    private InputStream executeRequest(HttpGet request) throws IOException {
        // On any failure the response entity is consumed before rethrowing so the client's
        // connection can be reused.
        InputStream input = null;
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();

            // 206 is the expected answer to a Range request; 200 is also accepted, in which case
            // the body may be the whole resource.
            if (responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
                // response code received is not 200 or 206. Other codes currently not supported.
                consumeResponse(response);
                throw new IOException(
                        "Url could not be resolved on Deezer servers. Received http response code: "
                                + responseCode);
            } else {
                // compute file length once.
                bufferLength = parseTrackLength(response);
                input = response.getEntity().getContent();

                // If the Server generates a GZIP Response
                Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");

                // ## Manage ContentEncoding ##
                if (contentEncodingHeader != null
                        && contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
                    // The gzip stream is read through transparently, so byte counts refer to
                    // decoded bytes.
                    input = new GZIPInputStream(input);
                }
                // A 200 answer holds the whole resource: the bytes already received are skipped
                // rather than written again.
                if (responseCode == HttpStatus.SC_OK) {
                    input.skip(bytesReceived);
                    if (bufferLength == 0 && contentEncodingHeader == null) {
                        bufferLength = Math.max(0, response.getEntity().getContentLength());
                    }
                }
            }
        } catch (IllegalStateException e) {
            consumeResponse(response);
            throw e;
        } catch (IOException e) {
            consumeResponse(response);
            throw e;
        }
        return input;
    }

    /**
     * Parses the response and extract the track length.
     *
     * @param response the HTTP response.
     * @return the track length in bytes or 0 if it can't be parsed.
     */
    private long parseTrackLength(HttpResponse response) {
        // Takes the text after the last '/' in Content-Range, for example "bytes 0-499999/3500000"
        // gives 3500000. A missing header, "*" or bad text gives 0. Values above Integer.MAX_VALUE
        // fail to parse and also give 0.
        try {
            Header rangeHeader = response.getFirstHeader("Content-Range");
            if (rangeHeader != null) {
                String rangeHeaderValue = rangeHeader.getValue();
                return Integer.parseInt(rangeHeaderValue
                        .substring(rangeHeaderValue.lastIndexOf('/') + 1));
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stream the given Stream into the file
     *
     * @param input given input stream
     * @param output stream where data will be copied
     * @return The number of bytes read during this call
     * @throws IOException on read failure
     */
    private long copyStream(InputStream input, OutputStream output) throws IOException {
        // Progress is cumulative across ranges, so only this call's share is returned.
        long oldBytesReceived = bytesReceived;

        // 50 KB buffer
        byte[] buf = new byte[51200];

        int length = input.read(buf);

        while (length != -1) {
            // The header is written only when the byte count is still 0, at the start of the file,
            // ahead of the first chunk.
            if (bytesReceived == 0) {
                output.write(header);
            }

            bytesReceived += length;

            if (bufferLength != 0) {
                // For example 1,050,000 of 3,500,000 bytes gives 30.0 percent.
                progress = (100.00 * bytesReceived) / bufferLength;
                if (progress - lastReportedProgress >= progressThreshold) {
                    lastReportedProgress = progress;
                    notifyProgress(lastReportedProgress);
                }
            }

            output.write(buf, 0, length);
            length = input.read(buf);
        }
        return bytesReceived - oldBytesReceived;
    }

    /**
     * Notifies listeners only on a real change. Leaving STOPPED reports an error and throws.
     * Entering STOPPED asks the download task to end.
     */
    void setState(BufferState state) {
        if (state == null) {
            throw new IllegalStateException("BufferManager can't have a null state.");
        }
        if (this.state != state) {
            if (this.state == BufferState.STOPPED) {
                IllegalStateException exception =
                        new IllegalStateException(
                                "BufferManager can't change state after having entered stopped state.");
                notifyError(exception, progress);
                throw exception;
            }
            this.state = state;
            // Read once, since stop() may clear the field meanwhile.
            final DownloadTask task = downloadTask;
            if (this.state == BufferState.STARTED) {
                try {
                    synchronized (stateLock) {
                        stateLock.notifyAll();
                    }
                } catch (IllegalStateException e) {
                    // ignored
                }
            } else if (this.state == BufferState.STOPPED && task != null) {
                // stopping tasks if it is not already done
                task.requestStop();
            }
            notifyStateChanged(state, progress);
        }
    }

    /**
     * Draining the entity releases the connection back to the shared HttpClient.
     */
    private static void consumeResponse(HttpResponse response) throws IOException {
        if (response != null) {
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getBufferLength() {
        // Size of the local buffer file: the resource length plus the prepended header.
        return bufferLength + header.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void start() {
        // The thread starts before the state is set; its run loop blocks while the state is still
        // PAUSED. Without network, it stays paused until the network handler restarts it.
        try {
            downloadTask = new DownloadTask(this, uri);
            new Thread(downloadTask).start();

            if (networkChecker != null && !networkChecker.isNetworkAvailable()) {
                setState(BufferState.PAUSED);
            } else {
                setState(BufferState.STARTED);
            }
        } catch (Exception e) {
            // Only failures creating the task reach here, such as a buffer file that cannot be
            // opened.
            setState(BufferState.STOPPED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void stop() {
        // Has no effect when the buffer was never started or was already stopped.
        if (downloadTask != null) {
            downloadTask.requestStop();
            downloadTask = null;

            setState(BufferState.STOPPED);
        }
    }
}
