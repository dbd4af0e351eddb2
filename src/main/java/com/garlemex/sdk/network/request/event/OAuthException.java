package com.garlemex.sdk.network.request.event;

/**
 * The access token is missing, invalid or expired.
 */
public class OAuthException extends Exception {

    /**
     * The form with no message, for when the exception type says enough.
     */
    public OAuthException() {
        super();
    }

    /**
     * @param message the error message.
     */
    public OAuthException(final String message) {
        super(message);
    }
}
