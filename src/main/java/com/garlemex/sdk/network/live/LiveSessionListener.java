package com.garlemex.sdk.network.live;

/**
 * Callbacks of the live policy.
 */
public interface LiveSessionListener {

    /**
     * Another device of the account started playing.
     */
    void onStreamLimitation();

    /**
     * The live server needs a valid authorization.
     */
    void onOAuthError();

    /**
     * The live session is lost: playback may not go on.
     */
    void onFatalStreamLimitation();
}
