package com.garlemex.sdk.endpoint;

/**
 * Production environment for SDK's endpoints. Use this class only if you want the SDK to connect
 * on Deezer servers.
 */
public final class ProductionEndpoints extends Endpoints {
    @Override
    protected final EndpointRegistry.Environment getEnvironment() {
        return EndpointRegistry.Environment.Production;
    }

    @Override
    protected final String getAuthUrl() {
        return "https://connect.garlemex.com/oauth/auth.php";
    }

    @Override
    protected final String getApiUrl() {
        // A "garlemex.api.url" system property, when set, replaces the default API base URL.
        return System.getProperty("garlemex.api.url", "https://api.garlemex.com/");
    }

    /**
     * Replacing ".com" puts the vendor domain under the live host, which gives the same value as
     * writing the full host with a trailing slash.
     */
    @Override
    protected final String getLiveUrl() {
        return "https://" + "live.com/".replace(".com", ".garlemex.com");
    }

    @Override
    protected final String getWebSocketScheme() {
        return "wss";
    }
}
