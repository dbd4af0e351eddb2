package com.garlemex.sdk.endpoint;

/**
 * URLs of one environment the SDK connects to.
 */
public abstract class Endpoints {

    /**
     * @return the environment these endpoints belong to.
     */
    protected abstract EndpointRegistry.Environment getEnvironment();

    /**
     * @return the OAuth URL.
     */
    protected abstract String getAuthUrl();

    /**
     * @return the API base URL, ending with a slash.
     */
    protected abstract String getApiUrl();

    /**
     * @return the live server URL.
     */
    protected abstract String getLiveUrl();

    /**
     * @return the scheme of the live WebSocket.
     */
    protected abstract String getWebSocketScheme();
}
