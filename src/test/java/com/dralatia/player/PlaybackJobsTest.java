/*
 * Drives the app's queue and playback features end to end under Robolectric, through a launched
 * MainActivity and the player service held in the inherited service field. The helpers at the top
 * build the inputs: track parses catalogue entries, queue inserts them without playing, media
 * registers a URL the MediaPlayer shadow can play, and broadcasts records the service's local
 * broadcasts. Each test acts through the UI, the notification, media buttons or the service, then
 * checks the service fields queue, trackPosition, currentTrack and playerState. Much of the work
 * is posted to the main looper, so steps that must land before an assertion are followed by an
 * idle of that looper or by waitFor.
 */
package com.dralatia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dralatia.AppTest;
import com.dralatia.MainActivity;
import com.dralatia.MediaControlReceiver;
import com.dralatia.R;
import com.dralatia.controller.JsonHelper;
import com.dralatia.fragment.PlayerFragment;
import com.dralatia.model.track.Track;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.ExoPlayerEngine;
import com.dralatia.stubs.StandIns;
import com.dralatia.ui.DralatiaSurfaceView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The queue and playback jobs: queue panel, player screen, each source through the service, notification, buttons. */
public class PlaybackJobsTest extends AppTest {

  /** The stand-ins' catalogue tracks, parsed by the app, with the media URL filled in. */
  static Track track(int id) throws Exception {
    // The resource is read whole and the {media} placeholder is replaced with StandIns.mediaUrl
    // before parsing, so every media link in the catalogue points at that base URL.
    try (InputStream in = PlaybackJobsTest.class.getResourceAsStream("/catalogue.json")) {
      String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{media}", StandIns.mediaUrl);
      ArrayList<?> all = JsonHelper.parseList(Track.class, new JSONObject(text).getJSONArray("tracks").toString());
      // Ids are 1-based, so track(7) returns element 6 of the parsed "tracks" array; the file is
      // read and parsed again on every call.
      return (Track) all.get(id - 1);
    }
  }

  /** Registers media the Robolectric MediaPlayer plays: 5 s, prepared at once (the host's part). */
  static void media(String url) {
    // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay; the duration checks in
    // the source tests and the seek bar maximum expect that 5000.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
  }

  static void idleFor(long ms) {
    // Advances the main looper's clock by ms and runs the tasks that fall due in that span, so
    // delayed work such as reaching a track's end happens without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Collects the service's local broadcasts of the given action. */
  List<Intent> broadcasts(String action) {
    // The receiver appends while waitFor conditions stream the list, and copy-on-write iteration
    // works on a snapshot that cannot throw ConcurrentModificationException. The receiver is never
    // unregistered, so it collects for the rest of the test.
    List<Intent> got = new CopyOnWriteArrayList<>();
    LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        got.add(intent);
      }
    }, new IntentFilter(action));
    return got;
  }

  /** Queues the catalogue tracks as a list's "play next" option does, without starting them. */
  void queue(int... ids) throws Exception {
    ArrayList<Track> tracks = new ArrayList<>();
    for (int id : ids) tracks.add(track(id));
    // With nothing playing, queue(7, 12, 5) leaves the tracks in that order at positions 0 to 2,
    // which queuePanel relies on.
    service.insertTracks(tracks);
  }

  void waitPlaying(int position) {
    // Position and state must match in the same check; waitFor polls until both hold.
    waitFor("track " + position + " playing", () -> service.trackPosition == position && service.playerState == 3);
  }

  /** Taps the player notification: its content intent reaches MainActivity as a new intent. */
  PlayerFragment openPlayer(MainActivity activity) {
    // The PendingIntent of the last foreground notification is turned back into its saved Intent,
    // so the service must already have posted one, as playTrackAt does.
    Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
    new Instrumentation().callActivityOnNewIntent(activity, tap);
    // Idling lets the work posted by onNewIntent run before the fragment is looked up by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    return (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("NowPlaying");
  }

  @Test
  public void queuePanel() throws Exception {
    MainActivity activity = launch();
    queue(7, 12, 5);
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = activity.findViewById(R.id.right_drawer).findViewById(android.R.id.list);
    assertEquals(3, list.getCount());
    // The original objects are kept so that later checks can compare by identity after more
    // entries for the same catalogue tracks join the queue.
    Track jam = (Track) service.queue.get(0), stream = (Track) service.queue.get(1), sc = (Track) service.queue.get(2);

    // Tapping row 1 makes stream current at position 1; the play next below inserts after this
    // position.
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertSame(stream, service.currentTrack);

    // Row 0 (track 7) is appended at position 3, giving four rows: jam, stream, sc, track 7.
    contextItem(list, 0, 2); // play last
    assertEquals(4, list.getCount());
    assertEquals("Open Fields", ((Track) service.queue.get(3)).getTitle());
    // Row 2 (sc) goes in at position 2, right after the current position 1, so queue[2] now has
    // sc's title and the earlier entry at 2 moves to 3.
    contextItem(list, 2, 1); // play next: after the current track
    assertEquals("Night Bus", ((Track) service.queue.get(2)).getTitle());
    // Row 0 is inserted after the current track, at position 2, and starts at once, so the current
    // position becomes 2 and the list holds six rows.
    contextItem(list, 0, 0); // play now
    assertEquals(2, service.trackPosition);
    assertEquals("Open Fields", service.currentTrack.getTitle());
    assertEquals(6, list.getCount());

    // Removing row 0 pulls rows 1 to 3 up by one before the drop at 3, so the current track moves
    // from position 2 to 1 and the original jam lands at 3.
    drag(list, 0, 3, 0); // jam, stream, jam(now), sc, sc, jam: row 0 dropped on row 3
    assertSame(jam, service.queue.get(3));
    assertSame(service.currentTrack, service.queue.get(1));
    // A dx of half the width, starting a quarter in, carries the touch to three quarters of the
    // width at an unchanged height, which the list treats as a swipe of row 4. The current track
    // stays at 1 because the removed row came after it.
    drag(list, 4, 4, list.getWidth() / 2); // row 4 (sc) swiped away
    assertEquals(5, list.getCount());
    assertFalse(service.queue.contains(sc));
    assertSame(service.currentTrack, service.queue.get(1));

    activity.findViewById(R.id.clearQueueBtn).performClick();
    // Clearing asks for confirmation first, and the dialog's positive button carries it out.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, list.getCount());
    assertTrue(service.queue.isEmpty());
  }

  @Test
  public void nowPlayingControls() throws Exception {
    MainActivity activity = launch();
    queue(7, 12);
    // Starting playback posts the foreground notification that openPlayer taps.
    service.playTrackAt(0);
    waitPlaying(0);
    View v = openPlayer(activity).getView();
    assertEquals("Open Fields", activity.getActionBar().getTitle());

    v.findViewById(R.id.pauseButton).performClick();
    // Pause takes effect at once, without idling, and the screen shows its play button in place of
    // pause.
    assertEquals(4, service.playerState);
    assertEquals(View.VISIBLE, v.findViewById(R.id.playButton).getVisibility());
    v.findViewById(R.id.playButton).performClick();
    assertEquals(3, service.playerState);
    SeekBar seek = v.findViewById(R.id.cursorTrack);
    // SeekBar.setProgress clamps to the maximum, so seeking before the 5000 ms duration reaches
    // the bar would set a smaller value than 2000.
    waitFor("progress on the seek bar", () -> seek.getMax() == 5000);
    // setProgress from code reports no change by the user, so the fragment's seek is set off by
    // calling its onStopTrackingTouch directly, as the end of a drag would.
    seek.setProgress(2000);
    ((ShadowSeekBar) Shadow.extract(seek)).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    assertEquals(2000, service.player.getCurrentPosition());

    // Next and previous post their work, so each click is followed by an idle before the position
    // is checked.
    v.findViewById(R.id.nextButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, service.trackPosition);
    v.findViewById(R.id.prevButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, service.trackPosition);
    v.findViewById(R.id.shuffleButton).performClick();
    assertTrue(service.shuffleEnabled);
    // Turning shuffle on records the current position 0 as already played.
    assertEquals(List.of(0), service.shuffleHistory);
    v.findViewById(R.id.repeatButton).performClick();
    assertEquals(2, service.repeatMode);
    waitPlaying(0);
    service.stop(); // as Stop, Clear queue and Next past the end do
    shadowOf(Looper.getMainLooper()).idle();
    // After stop, the screen offers play again.
    assertEquals(View.VISIBLE, v.findViewById(R.id.playButton).getVisibility());
    Instrumentation half = new Instrumentation(); // another window over the player, which stays seen
    // The load starts and is stopped while the activity is paused, and the check after resuming
    // shows that progressMenuItem still ends up hidden despite updates arriving during the pause.
    half.callActivityOnPause(activity);
    service.playTrackAt(1); // loading, then stopped before it plays
    service.stop();
    shadowOf(Looper.getMainLooper()).idle();
    half.callActivityOnResume(activity);
    shadowOf(Looper.getMainLooper()).idle();
    // progressMenuItem is a private field of MainActivity, so it is read by reflection.
    Field progress = MainActivity.class.getDeclaredField("progressMenuItem");
    progress.setAccessible(true);
    assertFalse("progress hidden", ((MenuItem) progress.get(activity)).isVisible());
  }

  @Test
  public void videoSurface() throws Exception {
    MainActivity activity = launch();
    // This is the URL track 3 plays from, the same one the dailymotion test registers, so the
    // MediaPlayer shadow can prepare it.
    media(StandIns.mediaUrl + "media/dm/x7lbhl3.wav?quality=ld&id=x7lbhl3");
    queue(3);
    service.playTrackAt(0);
    DralatiaSurfaceView video = openPlayer(activity).getView().findViewById(R.id.youtubeVideoView);
    assertEquals(View.VISIBLE, video.getVisibility());
    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder();
    // Surface creation and destruction are driven by calling each registered callback with the
    // holder, which is how the view passes the surface on to the service.
    for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
    // The service must hold this same holder while the surface exists and drop it to null once the
    // surface is gone.
    assertSame(holder, display());
    for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
    assertNull(display());
  }

  /** The surface the service holds for the video engines. */
  private Object display() throws Exception {
    // surfaceHolder is private in DralatiaPlayerService and is read by reflection.
    Field f = DralatiaPlayerService.class.getDeclaredField("surfaceHolder");
    f.setAccessible(true);
    return f.get(service);
  }

  @Test
  public void youtube() throws Exception {
    // Tracks played by ExoPlayerEngine need no media registration, unlike those played by
    // AndroidMediaPlayer, which call media() first.
    playsThrough(1, ExoPlayerEngine.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  @Test
  public void dailymotion() throws Exception {
    media(StandIns.mediaUrl + "media/dm/x7lbhl3.wav?quality=ld&id=x7lbhl3");
    playsThrough(3, AndroidMediaPlayer.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  @Test
  public void vimeo() throws Exception {
    media(StandIns.mediaUrl + "media/vimeo/500004-360p.wav");
    playsThrough(4, AndroidMediaPlayer.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  @Test
  public void soundcloud() throws Exception {
    playsThrough(5, ExoPlayerEngine.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  @Test
  public void jamendo() throws Exception {
    playsThrough(7, ExoPlayerEngine.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  @Test
  public void webradio() throws Exception {
    // A radio reports duration 0; the default of -1 makes an update that lacks the extra fail the
    // check instead of passing as 0, and bufferProgress must reach 100.
    playsThrough(10, ExoPlayerEngine.class, i -> i.getIntExtra("bufferProgress", 0) == 100 && i.getIntExtra("duration", -1) == 0);
  }

  @Test
  public void customStream() throws Exception {
    playsThrough(12, ExoPlayerEngine.class, i -> i.getIntExtra("duration", 0) == 5000);
  }

  /** Plays the catalogue track with a track behind it: an engine starts, progress is broadcast, the end starts the next. */
  private void playsThrough(int id, Class<?> engine, Predicate<Intent> progress) throws Exception {
    launch();
    // Registered before playback starts so that no early update is missed.
    List<Intent> updates = broadcasts("playerUpdate");
    // Track 7 sits behind the track under test so that the end of the first has a next track to
    // start.
    queue(id, 7);
    service.playTrackAt(0);
    waitPlaying(0);
    assertTrue(engine.isInstance(service.player));
    // Only updates sent in state 3 count, and each caller's predicate adds its own check, mostly a
    // 5000 ms duration that matches the registered media.
    waitFor("progress", () -> updates.stream().anyMatch(i -> i.getIntExtra("currentState", 0) == 3 && progress.test(i)));
    // 5500 ms of looper time covers the 5000 ms track plus a margin, after which the service must
    // have moved on to position 1.
    idleFor(5500);
    assertEquals(1, service.trackPosition);
    assertSame(service.queue.get(1), service.currentTrack);
  }

  @Test
  public void notification() throws Exception {
    launch();
    queue(7);
    service.playTrackAt(0);
    // playTrackAt alone, with no idling, is enough for the service to be in the foreground with
    // this notification.
    Notification n = shadowOf(service).getLastForegroundNotification();
    assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
    assertEquals("Open Fields - Arlo Benning", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Now playing", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNotNull(n.getLargeIcon());
    // The content intent opens MainActivity with action "player", the same intent openPlayer
    // delivers to reach the player screen.
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("player", tap.getStringExtra("action"));
    service.stop();
    // Stopping playback also takes the service out of the foreground.
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void mediaButtons() throws Exception {
    launch();
    // onStartCommand is called directly with a bare intent and startId 1, as a system start would
    // call it, before any media button is sent.
    service.onStartCommand(new Intent(app(), DralatiaPlayerService.class), 0, 1);
    queue(7, 12);
    // With tracks queued and nothing playing, play starts position 0.
    press(KeyEvent.KEYCODE_MEDIA_PLAY);
    waitPlaying(0);
    press(KeyEvent.KEYCODE_MEDIA_PAUSE);
    assertEquals(4, service.playerState);
    // This is real time, not looper time, because the progress thread runs on a thread of its own;
    // resuming below must start it again.
    Thread.sleep(2000); // the progress thread ends while paused
    // Registered only now so that only the updates sent after resuming are examined.
    List<Intent> updates = broadcasts("playerUpdate");
    press(KeyEvent.KEYCODE_MEDIA_PLAY);
    assertEquals(3, service.playerState);
    idleFor(1000);
    // A currentTime above 0 shows that progress reports came back after the progress thread had
    // ended.
    waitFor("progress after resuming", () -> updates.stream().anyMatch(i -> i.getIntExtra("currentTime", 0) > 0));
    press(KeyEvent.KEYCODE_MEDIA_NEXT);
    assertEquals(1, service.trackPosition);
    waitPlaying(1);
    press(KeyEvent.KEYCODE_MEDIA_PLAY); // while playing: it goes on
    assertEquals(1, service.trackPosition);
    press(KeyEvent.KEYCODE_MEDIA_STOP);
    press(KeyEvent.KEYCODE_MEDIA_PLAY); // stopped mid-queue: the current track again
    waitPlaying(1);
  }

  /** A media button as the system sends it to the registered MediaControlReceiver. */
  private static void press(int key) {
    // The explicit component delivers the broadcast only to MediaControlReceiver, carrying a
    // key-down event with the key code.
    app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app(), MediaControlReceiver.class))
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
    // The receiver's work runs on the main looper, so idling completes it before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void phoneCallPause() throws Exception {
    launch();
    service.onStartCommand(new Intent(app(), DralatiaPlayerService.class), 0, 1);
    queue(7);
    service.playTrackAt(0);
    waitPlaying(0);
    TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
    // Robolectric's telephony shadow informs the registered call-state listeners; ringing takes
    // the player from state 3 to 4, and idle brings it back to 3.
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(4, service.playerState);
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, service.playerState);
  }

  /** Opens a row's context menu through the list and chooses an item in the menu dialog. */
  private static void contextItem(ListView list, int row, int item) {
    // getChildAt counts from the first visible row, so the position is reduced by
    // getFirstVisiblePosition; the long click must be handled or the assertion fails.
    assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
    shadowOf(Looper.getMainLooper()).idle();
    // The context menu appears as the latest alert dialog, and item counts from 0 in its list.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Drags a row by touch: down on row from, then a vertical move to row to (a drop) or a sideways one by dx (a swipe). */
  private static void drag(ListView list, int from, int to, int dx) {
    // Children are indexed among the visible rows only, so both from and to must be on screen.
    View a = list.getChildAt(from), b = list.getChildAt(to);
    // x is a quarter of the width in and y is the centre of row from; y2 is the centre of row to
    // for a drop (dx 0) or y again for a swipe, so only one axis moves.
    int x = list.getWidth() / 4, y = (a.getTop() + a.getBottom()) / 2, y2 = dx == 0 ? (b.getTop() + b.getBottom()) / 2 : y;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Four moves, 10 ms apart, each cover a quarter of the way: with y 50 and y2 250 they reach
    // 100, 150, 200 and 250.
    for (int i = 1; i <= 4; i++) {
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + (y2 - y) * i / 4, 0));
    }
    // The release lands on the end point at t+50, after the last move at t+40.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y2, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
