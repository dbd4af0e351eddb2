// Stand-in for the SDK's native stream service: checks the stream token and gives the stream URL
// for it (API URL + "stream/" + token); every stream is MOD (seekable) and readable.
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.endpoint.EndpointRegistry;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;

import java.util.HashMap;
import java.util.Map;

public final class StreamServiceImpl implements StreamService {

    /** Last validated token, by native player id. */
    private final Map<Integer, String> tokens = new HashMap<Integer, String>();

    @Override
    public synchronized String getUrl(final int format) {
        return EndpointRegistry.getApiUrl() + "stream/" + tokens.get(format);
    }

    @Override
    public synchronized void validateStream(final String token, final String key, final int format)
            throws InvalidStreamTokenException {
        if (token == null || !token.matches("[A-Za-z0-9._~-]+")) {
            throw new InvalidStreamTokenException("Invalid stream token: " + token);
        }
        tokens.put(format, token);
    }

    @Override
    public AudioQuality getMediaFormat(final int format) {
        return AudioQuality.MOD;
    }

    @Override
    public boolean isReadable(final int format) {
        return true;
    }
}
