package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player ready to play a track.
 */
final class ReadyState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    ReadyState(final BasicPlayer pPlayer) {
        super(PlayerState.READY);
        player = pPlayer;
    }

    @Override
    public void play() {
        // Play waits for data if less than 6 percent of the track is buffered ahead.
        if (player.hasEnoughBuffer()) {
            player.setState(new PlayingState(player));
        } else {
            player.setState(new WaitingForDataState(player));
        }
    }

    @Override
    public void onWaitingForData() {
        // nothing to do
    }

    @Override
    public void onDataAvailable() {
       // nothing to do
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // nothing to do
    }
}
