package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;

/**
 * Per-track stream access: URL, validation and format lookup, each keyed by an integer format
 * code.
 */
public interface StreamService {

    /**
     * Get the stream URL
     *
     * @param format audio format request
     *
     * @return a URL
     */
    String getUrl(int format);

    /**
     * Validate the stream
     *
     * @param token the stream token previously received from
     *            <code>getStreamToken</code>
     * @param trackId the track id to play
     * @param format audio format request
     * @throws InvalidStreamTokenException when the given token is not commit
     *             anymore, you should request again another fresh token to
     *             Deezer servers
     * @throws NotAllowedToPlayThatSongException when the stream is not allowed
     */
    void
            validateStream(String token, String trackId, int format)
                    throws InvalidStreamTokenException, NotAllowedToPlayThatSongException;

    /**
     * The MediaFormat corresponding to given format.
     *
     * @param format the format requested
     *
     * @return the Mediaformat
     */
    AudioQuality getMediaFormat(int format);

    /**
     * Check if the file is readable
     *
     * @param format audio format request
     *
     * @return true if the file is readable
     */
    boolean isReadable(int format);
}
