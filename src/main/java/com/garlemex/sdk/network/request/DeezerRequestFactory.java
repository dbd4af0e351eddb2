package com.garlemex.sdk.network.request;

/**
 * Builds the requests the SDK sends by itself.
 */
public final class DeezerRequestFactory {

    /**
     * Only static factory methods, so it is never instantiated.
     */
    private DeezerRequestFactory() {
    }

    /**
     * @return the request for the user owning the access token.
     */
    public static DeezerRequest requestCurrentUser() {
        return new DeezerRequest("user/me");
    }
}
