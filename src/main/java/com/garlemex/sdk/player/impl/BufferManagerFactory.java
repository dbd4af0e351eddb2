package com.garlemex.sdk.player.impl;

import java.net.URISyntaxException;

/**
 * Interface for the factory used to create {@link Buffer} instances.
 */
public interface BufferManagerFactory {

    /**
     * Create a new buffer.
     *
     * @param pStreamUrl the stream URL
     * @param pHeaders the stream headers
     * @return the buffer
     * @throws URISyntaxException if the URI is invalid
     */
    Buffer createBuffer(final String pStreamUrl, final byte[] pHeaders) throws URISyntaxException;
}
