package com.garlemex.sdk.endpoint;

/**
 * Holds the endpoints the SDK currently uses; production by default.
 */
public final class EndpointRegistry {

    /**
     * Known environments.
     */
    public enum Environment {
        /** Deezer servers. */
        Production
    }

    /**
     * Current endpoints.
     */
    private static final Endpoints endpoints = new ProductionEndpoints();

    private EndpointRegistry() {
    }

    /**
     * @return the API base URL of the current environment.
     */
    public static String getApiUrl() {
        // This is always production: the endpoints are fixed when the class loads and nothing here
        // changes them.
        return endpoints.getApiUrl();
    }
}
