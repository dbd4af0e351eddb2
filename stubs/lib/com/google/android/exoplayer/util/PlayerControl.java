// Stand-in for ExoPlayer's player control (com.google.android.exoplayer.util.PlayerControl).
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * It offers only pause, while ExoPlayer's PlayerControl implements
 * MediaController.MediaPlayerControl.
 */
public final class PlayerControl {

  private final ExoPlayer player;

  public PlayerControl(ExoPlayer player) {
    this.player = player;
  }

  public void pause() {
    player.setPlayWhenReady(false);
  }
}
