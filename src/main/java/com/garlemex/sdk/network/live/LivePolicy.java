package com.garlemex.sdk.network.live;

/**
 * Policy allowing one stream per account at a time, over the live socket.
 */
public interface LivePolicy {

    /**
     * @param listener notified of the live session events.
     */
    void addListener(LiveSessionListener listener);

    /**
     * Subscribe to the live socket.
     */
    void startLive();

    /**
     * Tell the other devices of the account that this song is played.
     *
     * @param songId the played song.
     */
    void reportPlay(long songId);

    /**
     * Leave the live socket.
     */
    void stop();
}
