package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player state is started.
 */
final class StartedState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    StartedState(final BasicPlayer pPlayer) {
        super(PlayerState.STARTED);
        player = pPlayer;
    }

    /**
     * Init the player.
     *
     * @param pTrackId the track ID
     * @param pStreamKey the private stream key
     */
    @Override
    public void init(final long pTrackId, final String pStreamKey) {
        // Only init leaves this state, apart from stop.
        player.setState(new InitializingState(player, pTrackId, pStreamKey));
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // nothing to do.
    }
}
