package com.garlemex.sdk.network.live.model;

/**
 * Enumeration of potential request error types. Can occur when dealing with live services.
 */
public enum LiveErrorType {
    /**
     * API authentication needed.
     */
    ERROR_NEED_API_AUTH,

    /**
     * Connection lost between server and client.
     */
    CONNECTION_LOST,

    /**
     * Unable to connect.
     */
    UNABLE_TO_CONNECT,

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR;
}
