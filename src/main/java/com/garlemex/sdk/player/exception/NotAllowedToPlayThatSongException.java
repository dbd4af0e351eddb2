package com.garlemex.sdk.player.exception;

/**
 * The stream of the song is not allowed.
 */
public class NotAllowedToPlayThatSongException extends Exception {
}
