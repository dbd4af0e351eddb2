package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player has just been instantiated or has been stopped.
 */
final class StoppedState extends BasicPlayerState {

    /**
     * The player object.
     */
    final BasicPlayer player;

    StoppedState(final BasicPlayer pPlayer) {
        super(PlayerState.STOPPED);
        player = pPlayer;

    }

    /**
     * Init the player.
     *
     * @param pTrackId the track ID
     * @param pStreamKey the private stream key.
     */
    @Override
    public void init(final long pTrackId, final String pStreamKey) {
        // A stopped player can load a new track without being recreated.
        player.setState(new InitializingState(player, pTrackId, pStreamKey));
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
        // nothing to do.
    }

    @Override
    public void release() {
        // Release is reachable only from this state, so callers stop the player before releasing
        // it.
        player.setState(new ReleasedState(player));
    }

    @Override
    public void onEnter() {
        // The buffer may be null before the first init.
        player.nativePlayer.stop();
        if (player.buffer != null) {
            player.buffer.stop();
        }
        // Position and progress are reset to zero, which the rule that progress never goes
        // backward allows.
        player.updatePosition(0, false);
        player.setBufferProgress(0);
    }
}
