/*
 * Keeps the native player paused until checkPlaybackState reports enough buffered data, then
 * resumes by moving to the playing state; pause and stop move to the paused and stopped states.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player is waiting for buffered data.
 */
final class WaitingForDataState extends BasicPlayerState {


    /**
     * The player object.
     */
    final BasicPlayer player;

    WaitingForDataState(final BasicPlayer pPlayer) {
        super(PlayerState.WAITING_FOR_DATA);
        player = pPlayer;
    }

    @Override
    public void pause() {
        player.setState(new PausedState(player));
    }


    @Override
    public void onWaitingForData() {
        // nothing to do
    }

    @Override
    public void onDataAvailable() {
        // Entering PlayingState updates the track length and restarts the native player.
        player.setState(new PlayingState(player));
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        player.nativePlayer.pause();
    }
}
