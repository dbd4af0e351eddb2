/*
 * Shows the playback controls and a video or artwork area for whatever DralatiaPlayerService is
 * playing, and sends button and seek-bar input back to that service. PlayerServiceConnection
 * stores the bound service, sets connected and then calls onConnected, which asks the service for
 * track info and attaches every control listener. PlayerReceiver feeds the service's broadcasts
 * into updatePlayState, updateWidget and the seek-bar and time views. The views from onCreateView
 * and the activity from onAttach must exist before any of these callbacks run.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.ui.DralatiaSurfaceView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.concurrent.TimeUnit;

/**
 * Player controls and video/artwork area, bound to DralatiaPlayerService while resumed and
 * listening for its local broadcasts while started.
 */
public final class PlayerFragment extends BaseFragment {
  MainActivity activity;
  DralatiaPlayerService playerService;
  /**
   * Set by PlayerServiceConnection on connect and cleared on disconnect or in onPause; onResume
   * binds only while it is false, so each resume issues at most one bind.
   */
  boolean connected = false;
  TextView currentTimeView;
  SeekBar trackSeekBar;
  TextView totalTimeView;
  private boolean initialized = true;
  protected ImageButton playButton;
  protected ImageButton pauseButton;
  protected ImageButton prevButton;
  protected ImageButton nextButton;
  protected ImageButton repeatButton;
  protected ImageButton shuffleButton;
  protected Handler handler;
  protected DralatiaSurfaceView videoView;
  RelativeLayout widgetContainer;
  protected ImageView tabImageView;
  /**
   * Tag of the last track given to updateWidget; onConfigurationChanged reads it to decide whether
   * the video view needs resizing.
   */
  private String currentTrackType;

  private final ImageLoader imageLoader;
  /**
   * Both are built once per fragment, so unbindService and unregisterReceiver get the very objects
   * that were bound and registered.
   */
  private final ServiceConnection serviceConnection;
  private final BroadcastReceiver playerReceiver;

  public PlayerFragment() {
    this.imageLoader   = ImageLoader.getInstance();
    this.serviceConnection = new PlayerServiceConnection(this);
    this.playerReceiver    = new PlayerReceiver(this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View playerView = inflater.inflate(R.layout.player_layout, container, false);
    // Created on the UI thread, so the runnables posted by the next and previous buttons run on
    // that thread's looper.
    this.handler = new Handler();

    widgetContainer = (RelativeLayout) playerView.findViewById(R.id.widgetContainer);
    this.videoView = (DralatiaSurfaceView)playerView.findViewById(R.id.youtubeVideoView);

    playButton   = (ImageButton) playerView.findViewById(R.id.playButton);
    pauseButton  = (ImageButton) playerView.findViewById(R.id.pauseButton);
    prevButton   = (ImageButton) playerView.findViewById(R.id.prevButton);
    nextButton   = (ImageButton) playerView.findViewById(R.id.nextButton);
    shuffleButton   = (ImageButton) playerView.findViewById(R.id.shuffleButton);
    repeatButton   = (ImageButton) playerView.findViewById(R.id.repeatButton);

    trackSeekBar = (SeekBar) playerView.findViewById(R.id.cursorTrack);
    currentTimeView = (TextView) playerView.findViewById(R.id.currentTimeTextView);
    totalTimeView   = (TextView) playerView.findViewById(R.id.totalTimeTextView);
    tabImageView    = (ImageView) playerView.findViewById(R.id.tabImageView);

    return playerView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  /**
   * Listeners are attached only here, after playerService is set, so the controls do nothing
   * before the first bind; each reconnect replaces the previous listeners rather than adding more.
   */
  public final void onConnected(){
    Log.i("PlayerFragment", "Service CONNECTED");
    playerService.sendTrackInfo();

    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        playerService.playTrackAt(null);
        // The play and pause buttons swap at once; a later playerStatus or playerUpdate broadcast
        // resets them through updatePlayState.
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
      }
    });

    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        playerService.pause();
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Posted instead of called directly, so the service call runs after the click callback has
        // returned, still on the UI thread.
        handler.post(new Runnable(){
          public void run() {
            playerService.playNext();
          }
        });
      }
    });

    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        handler.post(new Runnable(){
          public void run() {
            playerService.playPrevious();
          }
        });
      }
    });

    shuffleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if(playerService != null) {
          // The button's selected state is the only shuffle flag kept here; each tap flips it and
          // reports the new state to the service.
          if (shuffleButton.isSelected()) {
            shuffleButton.setSelected(false);
            playerService.disableShuffle();
          } else {
            shuffleButton.setSelected(true);
            playerService.enableShuffle();
          }
        }
      }
    });

    repeatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Repeat only toggles between off and repeat-all.
        if (repeatButton.isSelected()) {
          repeatButton.setSelected(false);
          playerService.setRepeatOff();
        } else {
          repeatButton.setSelected(true);
          playerService.setRepeatAll();
        }
      }
    });

    // Seeking happens once, when the finger lifts, not on every drag step; progress is in
    // milliseconds because PlayerReceiver sets the bar's max to the duration.
    trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public final void onStopTrackingTouch(SeekBar seekBar) {
        if(playerService != null){
          playerService.seekTo(seekBar.getProgress());
        }
      }
      @Override
      public final void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public final void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        // Only user drags update the label here; PlayerReceiver sets the label itself when it
        // moves the bar.
        if(fromUser){
          currentTimeView.setText(formatTime(progress));
        }
      }
    });

    // Undoes the setMuted(true) done in onPause before the last unbind.
    playerService.setMuted(false);
  }

  @Override
  public final void onStart() {
    super.onStart();

    activity.setProgressVisible(false);

    // Four filters on one receiver; the single unregisterReceiver call in onStop removes all of
    // them.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver,new IntentFilter("playerUpdate"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver,new IntentFilter("playerStatus"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver,new IntentFilter("trackChanged"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver,new IntentFilter("stopMediaPlayer"));
  }

  @Override
  public final void onResume() {
    super.onResume();

    activity.setActionBarTitle(getResources().getString(R.string.show_player_item_label), null);

    if(!connected) {
      Intent serviceIntent = new Intent(getActivity(), DralatiaPlayerService.class);
      serviceIntent.putExtra("activity", "MainActivity");
      getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();

    if(connected) {
      // Muted before unbinding because playerService should not be used after unbind; connected is
      // cleared here since onServiceDisconnected is not called for a normal unbind.
      playerService.setMuted(true);

      getActivity().unbindService(serviceConnection);
      connected = false;
    }
  }

  @Override
  public final void onStop() {
    super.onStop();

    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerReceiver);
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast means this fragment can only be attached to MainActivity; any other activity throws
    // ClassCastException.
    this.activity = (MainActivity) activity;

  }

  /**
   * A null track does nothing. A null tag skips both the video and artwork branches but still sets
   * the title and artist.
   */
  public final void updateWidget(Track track){
    if(track != null){
      Log.d("PlayerFragment", "updateWidget");
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      currentTrackType = track.getTag();

      if(currentTrackType != null) {

        if ("yt".equals(currentTrackType) || "dm".equals(currentTrackType)) {
          Log.d("PlayerFragment", "updateWidget youtube track");

          int videoWidth = widgetContainer.getWidth();
          // The division runs before the multiplication, so a width of 1080 gives 1080/16 = 67 and
          // 67*9 = 603, a little under the exact 607.5. A container not yet laid out has width 0
          // and gives height 0.
          int videoHeight = (videoWidth / 16) * 9;

          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);

          this.videoView.setLayoutParams(params);
          this.videoView.setPlayerService(playerService);
          tabImageView.setVisibility(View.GONE);
          this.videoView.setVisibility(View.VISIBLE);

        } else {
          String trackImageURL = track.getThumbnailForService();

          // The video is hidden at once, but tabImageView becomes visible only in
          // onLoadingComplete, so a failed load leaves it at whatever visibility it already had.
          videoView.setVisibility(View.GONE);

          this.imageLoader.displayImage(trackImageURL, new ImageViewAware(tabImageView), null,
              new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
              tabImageView.setVisibility(View.VISIBLE);
            }
          });
        }

      }

      String trackTitle  = track.getTitle();
      String trackArtist = track.getArtist();

      activity.setActionBarTitle(trackTitle, trackArtist);
    }
  }

  /**
   * Maps the service's state codes onto the play/pause swap and the activity's progress indicator;
   * any code not listed leaves everything unchanged.
   */
  final void updatePlayState(int currentState) {
    switch (currentState){
      case 1: //onLoading, shows the progress and the play button
      case 0:  //onStop
      case 4:  //onReady & Paused
      case 5:  //onError and onEnded
        // Within this group only state 1 shows the progress indicator.
        activity.setProgressVisible(currentState == 1);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        break;
      case 3: //onPlay
        activity.setProgressVisible(false);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Minutes, then the seconds left over; for example 125000 ms gives 2 minutes and 125 - 120 = 5
   * seconds, printed as 02:05. Minutes are not capped at 59, so one hour prints as 60:00.
   */
  static String formatTime(int millis) {
    return String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(millis),
        TimeUnit.MILLISECONDS.toSeconds(millis) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Log.d("PlayerFragment", "onConfigurationChanged currenttag : "+currentTrackType);

    // Only video tracks are resized here; for artwork a configuration change needs no work.
    if("yt".equals(currentTrackType) || "dm".equals(currentTrackType)) {
      if(videoView != null && widgetContainer != null) {

        // The container's new size is not known yet when this runs, so the resize waits for the
        // next layout pass.
        widgetContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
          @Override
          public final void onGlobalLayout(){
            int videoWidth = widgetContainer.getWidth();
            int videoHeight = widgetContainer.getHeight();
            RelativeLayout.LayoutParams params;
            // Portrait keeps the width and derives a 16:9 height, for example 1080x1920 gives a
            // height of 603. Landscape keeps the height, for example 1920x1080 gives 1080*16/9 =
            // 1920 for the width.
            if(videoWidth <= videoHeight) {
              // portrait
              videoHeight = (videoWidth / 16) * 9;
              params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            } else {
              videoWidth = (videoHeight * 16) / 9;
              params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
              // landscape
            }
            videoView.setLayoutParams(params);
            // Only needed once, after the new layout is known.
            widgetContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });
      }
    }
  }
}
