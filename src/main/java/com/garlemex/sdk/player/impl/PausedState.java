package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player is paused and waiting to be played.
 */
final class PausedState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    PausedState(final BasicPlayer pPlayer) {
        super(PlayerState.PAUSED);
        player = pPlayer;
    }

    @Override
    public void play() {
        // Resuming with too little buffered data goes to waiting, which keeps the native player
        // paused until onDataAvailable.
        if (player.hasEnoughBuffer()) {
            player.setState(new PlayingState(player));
        } else {
            player.setState(new WaitingForDataState(player));
        }
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void onWaitingForData() {
       // nothing to do.
    }

    @Override
    public void onDataAvailable() {
        // nothing to do.
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // Pausing the native player is the only effect; buffering continues.
        player.nativePlayer.pause();
    }
}
