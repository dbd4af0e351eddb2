package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Creates buffers backed by a temp file.
 *
 * It uses a single DefaultHttpClient as long as the {@link BufferFactory} instance exists.
 */
public final class BufferFactory implements BufferManagerFactory {

    /** The path to the cache file where we download partial data. */
    private final String bufferFilePath;

    private final NetworkStateChecker networkChecker;

    /** Client to handle the HTTP requests. */
    private final HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());

    /**
     * Creates a BufferFactory instance with the specified temp file path.
     *
     * @param bufferFilePath the path to the temp file, used to cache partial downloads.
     * @param networkChecker Check network availability before trying to start the playback.
     */
    public BufferFactory(String bufferFilePath, NetworkStateChecker networkChecker) {
        this.bufferFilePath = bufferFilePath;
        this.networkChecker = networkChecker;
    }

    @Override
    public Buffer createBuffer(String uri, byte[] header) throws URISyntaxException {
        // Every buffer shares the factory's single HTTP client and the same buffer file path, so a
        // new buffer's download truncates the file of an earlier one.
        return new BufferManager(httpClient, uri,
                header, bufferFilePath, networkChecker);
    }
}
