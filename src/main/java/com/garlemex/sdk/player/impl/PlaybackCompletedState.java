package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * The player has ended the track.
 */
final class PlaybackCompletedState extends BasicPlayerState {
    /**
     * The player object.
     */
    final BasicPlayer player;

    PlaybackCompletedState(final BasicPlayer pPlayer) {
        super(PlayerState.PLAYBACK_COMPLETED);
        player = pPlayer;
    }

    @Override
    public void play() {
        // Replay seeks to the start before the playing state resumes native playback.
        player.seek(0);
        player.setState(new PlayingState(player));
    }

    @Override
    public void pause() {
        // nothing to do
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
    public void onPlaybackCompleted() {
        // nothing to do
    }

    @Override
    public void stop() {
        player.setState(new StoppedState(player));
    }

    @Override
    public void onEnter() {
        // The native player is paused rather than stopped, so play can restart the same track.
        player.nativePlayer.pause();
    }
}
