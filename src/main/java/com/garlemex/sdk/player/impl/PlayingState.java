/*
 * Keeps the native player playing and routes pause, stop, a data shortage and the end of the track
 * to the paused, stopped, waiting-for-data and completed states; play and data-available calls
 * change nothing.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player is currently playing a track.
 */
final class PlayingState extends BasicPlayerState {

    /**
     * The player object.
     */
    final BasicPlayer player;


    PlayingState(final BasicPlayer pPlayer) {
        super(PlayerState.PLAYING);
        player = pPlayer;
    }

    @Override
    public void play() {
        // nothing to do
    }

    @Override
    public void pause() {
        player.setState(new PausedState(player));
    }

    @Override
    public void onWaitingForData() {
        player.setState(new WaitingForDataState(player));
    }

    @Override
    public void onDataAvailable() {
         // nothing to do.
    }


    @Override
    public void onPlaybackCompleted() {
        player.setState(new PlaybackCompletedState(player));
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // Refreshes the native track length from the buffer's current length before playback
        // starts.
        player.nativePlayer.setTrackLength(player.buffer.getBufferLength());
        player.nativePlayer.play();
    }
}
