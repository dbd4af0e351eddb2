package com.garlemex.sdk.player.impl;

/**
 * Makes the bytes written before the stream in the buffer file.
 */
public interface HeaderFactory {

    /**
     * @param id the track id.
     * @param key the stream key.
     * @return the header bytes.
     * @throws StreamKeyException if the header can't be made.
     */
    byte[] generateToken(long id, String key) throws StreamKeyException;
}
