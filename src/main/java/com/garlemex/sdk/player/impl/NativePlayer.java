package com.garlemex.sdk.player.impl;

/**
 * Play a stream
 */
public interface NativePlayer {

    /**
     * Get the player id
     *
     * @return the player id
     */
    int getId();

    /**
     * @return the track duration in milliseconds
     */
    long getTrackDuration();

    /**
     * Init the player
     *
     * @param trackId the id of the track to play
     */
    void init(long trackId);

    /**
     * Play the stream
     */
    void play();

    /**
     * Release the player
     */
    void release();

    /**
     * Pause the stream
     */
    void pause();

    /**
     * Stop the stream
     */
    void stop();

    /**
     * Seek the stream
     *
     * @param time time position in milliseconds
     */
    void seek(long time);

    /**
     * Get the current time position
     *
     * @return the position in milliseconds
     */
    long getPosition();

    /**
     * To set the listener.
     *
     * @param listener {@link NativePlayerListener}
     */
    void setNativePlayerListener(NativePlayerListener listener);

    /**
     * Sets the time's synchronisation with the play progress.
     *
     * @param progressInterval the time's synchronisation with the play progress in milliseconds
     */
    void setPlayerProgressInterval(long progressInterval);

    /**
     * Volume for each channel; the boolean reports whether it was applied.
     */
    boolean setStereoVolume(float left, float right);

    /**
     * Set track length
     * @param trackLength length of the track in ms
     */
    void setTrackLength(long trackLength);
}
