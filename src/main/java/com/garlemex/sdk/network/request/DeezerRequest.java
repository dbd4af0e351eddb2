package com.garlemex.sdk.network.request;

import android.os.Bundle;

/**
 * A request to the Deezer API: a path and its parameters.
 */
public final class DeezerRequest {

    /**
     * API path, such as "track/3135556".
     */
    private final String path;

    /**
     * Query parameters.
     */
    private final Bundle params;

    /**
     * @param path the API path.
     */
    public DeezerRequest(final String path) {
        // Each request gets its own empty Bundle, so parameters added to one never show up in
        // another.
        this(path, new Bundle());
    }

    /**
     * @param path the API path.
     * @param params the query parameters.
     */
    public DeezerRequest(final String path, final Bundle params) {
        this.path = path;
        // The caller's bundle is kept as given, so later changes to it show in the request.
        this.params = params;
    }

    /**
     * @return the API path.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * @return the query parameters.
     */
    public Bundle getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        return "DeezerRequest [path=" + this.path + ", params=" + this.params + "]";
    }
}
