package com.garlemex.sdk.player.event;

/**
 * States of a player.
 */
public enum PlayerState {
    /**
     * TrackPlayer allows a new player only once the current one reaches RELEASED.
     */
    STARTED, INITIALIZING, READY, PLAYING, PAUSED, WAITING_FOR_DATA, PLAYBACK_COMPLETED, STOPPED, RELEASED
}
