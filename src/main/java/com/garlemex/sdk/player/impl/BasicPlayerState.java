package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * A state of the {@link BasicPlayer}; an action the state does not accept throws
 * IllegalStateException.
 */
abstract class BasicPlayerState {

    /**
     * The player state this state stands for.
     */
    private final PlayerState state;

    BasicPlayerState(final PlayerState pState) {
        state = pState;
    }

    /**
     * @return the player state this state stands for.
     */
    PlayerState getState() {
        return state;
    }

    /**
     * Called when the player enters this state.
     */
    public abstract void onEnter();

    /**
     * Every action is refused by default; a state overrides only the actions it accepts.
     */
    public void init(final long pTrackId, final String pStreamKey) {
        throw refused("init");
    }

    public void play() {
        throw refused("play");
    }

    public void pause() {
        throw refused("pause");
    }

    public void stop() {
        throw refused("stop");
    }

    public void release() {
        throw refused("release");
    }

    public void onWaitingForData() {
        throw refused("onWaitingForData");
    }

    public void onDataAvailable() {
        throw refused("onDataAvailable");
    }

    public void onPlaybackCompleted() {
        throw refused("onPlaybackCompleted");
    }

    /**
     * Returned, not thrown, so each action can end in "throw refused(...)". For example: "Can't
     * play in state RELEASED."
     */
    private IllegalStateException refused(final String action) {
        return new IllegalStateException("Can't " + action + " in state " + state + ".");
    }
}
