/*
 * Turns the player service's local broadcasts into updates on the PlayerFragment it was built
 * with. It reads the extras, calls updatePlayState or updateWidget, and sets the seek bar and time
 * labels directly through the fragment's package-private fields, so it only works once
 * onCreateView has run.
 */
package com.dralatia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dralatia.model.track.Track;

final class PlayerReceiver extends BroadcastReceiver {
  final PlayerFragment fragment;

  PlayerReceiver(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Log.i("PlayerFragment", "Receive intent action "+action );
    if("playerUpdate".equals(action)) {
      int currentTime = intent.getIntExtra("currentTime", 0);
      int bufferProgress = intent.getIntExtra("bufferProgress", 0);
      int duration = intent.getIntExtra("duration", 0);
      int currentState = intent.getIntExtra("currentState", 0);

      fragment.updatePlayState(currentState);
      // A duration of 0, which is also the default when the extra is missing, marks loading. The
      // bar then goes indeterminate and keeps its old max and buffer position.
      if(duration == 0) {
        //onLoading
        fragment.trackSeekBar.setIndeterminate(true);
      }else{
        fragment.trackSeekBar.setIndeterminate(false);
        fragment.trackSeekBar.setMax(duration);
        fragment.trackSeekBar.setSecondaryProgress(bufferProgress);
      }
      // Progress and both labels are set in either case; with a duration of 0 the total reads
      // 00:00.
      fragment.trackSeekBar.setProgress(currentTime);


      fragment.totalTimeView.setText(fragment.formatTime(duration));

      fragment.currentTimeView.setText(fragment.formatTime(currentTime));

    } else if("playerStatus".equals(action)) {
      int currentState = intent.getIntExtra("currentState", 0);
      fragment.updatePlayState(currentState);
    } if("trackChanged".equals(action)) {
      // A missing track extra yields null, which updateWidget ignores.
      Track track = (Track)intent.getSerializableExtra("track");
      fragment.updateWidget(track);
    }
  }
}
