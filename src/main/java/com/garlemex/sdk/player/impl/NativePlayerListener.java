package com.garlemex.sdk.player.impl;

/**
 * Callbacks of the native player.
 */
public interface NativePlayerListener {

    /**
     * @param position the play position in milliseconds.
     */
    void onPositionChanged(long position);

    /**
     * @param exception the playback error.
     */
    void onError(Exception exception);
}
