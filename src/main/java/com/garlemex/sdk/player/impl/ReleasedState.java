/*
 * On entry, releases the native player, stops the live policy when one exists, and stops the log
 * sender; a repeated release call does nothing.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player state is released.
 */
final class ReleasedState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    ReleasedState(final BasicPlayer pPlayer) {
        super(PlayerState.RELEASED);
        player = pPlayer;
    }

    @Override
    public void release() {
        // nothing to do.
    }

    @Override
    public void onEnter() {
        player.nativePlayer.release();
        if (player.livePolicy != null) {
            player.livePolicy.stop();
        }
        player.logSender.stopSending();
    }
}
