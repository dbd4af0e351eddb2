/*
 * Plays tracks from a music service two ways: without an access token as a preview through the
 * playback service's MediaPlayer engine, and for a logged-in user as a full stream that is
 * buffered into a cache file. Receivers registered by listen copy the service's playerStatus
 * states and playerUpdate intents into two instance lists. Each JUnit test gets a new instance, so
 * those lists start empty. Playback starts when the search fragment's onContextItemSelected is
 * called with a fake menu item for a row found by its entry id. Time is advanced with the shadow
 * main looper's idleFor, and the progress extras are compared with the seconds that have passed.
 */
package com.dralatia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.dralatia.AppTest;
import com.dralatia.MainActivity;
import com.dralatia.SessionManager;
import com.dralatia.adapter.TrackAdapter;
import com.dralatia.controller.DeezerController;
import com.dralatia.fragment.SongSearchFragment;
import com.dralatia.model.track.Track;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.ExoPlayerEngine;
import com.dralatia.stubs.StandIns;
import com.garlemex.sdk.network.util.ByteEncoder;
import com.garlemex.sdk.player.impl.NativePlayerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The two Deezer jobs: a preview through the service's engine, a full stream through TrackPlayer. */
public class DeezerJobsTest extends AppTest {

  /**
   * Takes the currentState of each playerStatus broadcast, or -1 when the extra is missing; the
   * order is asserted exactly, so listen must run before playback starts.
   */
  private final List<Integer> states = new ArrayList<>();
  /**
   * Keeps each playerUpdate intent whole so its currentTime, duration and bufferProgress extras
   * can be read later.
   */
  private final List<Intent> updates = new ArrayList<>();

  @Test
  public void previewTrackPlaysThroughTheServiceEngine() throws Exception {
    MainActivity activity = launch();
    final com.dralatia.model.deezer.Track[] parsed = new com.dralatia.model.deezer.Track[1];
    // getTrack answers through a callback, so the result goes into a one-element array that the
    // lambda can write and waitFor can poll.
    new DeezerController(app(), SessionManager.getInstance(app())).getTrack("900001", t -> parsed[0] = t);
    waitFor("track 900001", () -> parsed[0] != null);
    // Without an access token the stand-in offers only the preview.
    assertEquals(900001, parsed[0].getId());
    assertEquals("Glass Rivers", parsed[0].toString());
    // Duration is in seconds here; the stream test later reads the same 35 s as 35000 ms.
    assertEquals(35, parsed[0].getDuration());
    assertEquals("false", parsed[0].getStream());
    assertEquals(preview("900001"), parsed[0].getPreview());

    // Gives the shadow MediaPlayer a 6000 ms duration with no preparation delay for the preview
    // URL, so the preview can be prepared.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview("900002")), new MediaInfo(6000, 0));
    play(activity, "900002", 1);
    // State 3 is the state the waits treat as playing; the engine must be the MediaPlayer one,
    // with the preview URL as its data source.
    waitFor("preview playing", () -> service.getPlayerState() == 3);
    assertTrue(service.player instanceof AndroidMediaPlayer);
    assertEquals(DataSource.toDataSource(preview("900002")),
        shadowOf((MediaPlayer) service.player).getDataSource());

    // Next pressed before the track's reply: the late reply leaves the next track playing.
    service.clearQueue();
    service.insertTracks(new ArrayList<>(List.of(PlaybackJobsTest.track(9), PlaybackJobsTest.track(7))));
    service.playTrackAt(0);
    service.playNext();
    waitFor("next track playing", () -> service.trackPosition == 1 && service.getPlayerState() == 3);
    // After the sleep, idling runs the late reply's callback, and the player must still be playing
    // position 1 on the ExoPlayerEngine.
    Thread.sleep(1000); // the first track's reply comes in
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, service.getPlayerState());
    assertTrue(service.player instanceof ExoPlayerEngine);
  }

  @Test
  public void streamableTrackPlaysThroughTrackPlayer() throws Exception {
    MainActivity activity = launch();
    loggedIn(activity, "dzstream");
    String token = SessionManager.getInstance(app()).getUser().getDeezerToken();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview("900002")), new MediaInfo(6000, 0));
    // Receivers are registered before playback so the first states are captured.
    listen();
    // Item 1 plays the streamable track now and item 3 appends the preview; the states then arrive
    // as 0, 1, 2, 3.
    play(activity, "900001", 1);
    play(activity, "900002", 3);
    waitFor("playing", () -> states.contains(3));
    assertEquals(List.of(0, 1, 2, 3), states);

    // The 35 s stream (16-bit mono WAV at 8000 Hz) is longer than one 500000-byte range.
    File buffer = new File(app().getCacheDir(), "track_buffer");
    // Size of the WAV file: a 44-byte header plus 35 seconds of data at BYTE_RATE bytes per
    // second.
    long stream = 44 + 35 * NativePlayerImpl.BYTE_RATE;
    waitFor("stream buffered", () -> buffer.length() > stream);
    byte[] bytes = Files.readAllBytes(buffer.toPath());
    // The buffer may hold bytes before the stream, so the RIFF header is looked for at the buffer
    // length minus the stream size; ISO-8859-1 maps each byte to one character.
    assertEquals("RIFF", new String(bytes, (int) (bytes.length - stream), 4, "ISO-8859-1"));

    ShadowLooper main = shadowOf(Looper.getMainLooper());
    main.idleFor(Duration.ofSeconds(20));
    // Twenty seconds of looper time should put currentTime at 20000 ms, give or take 1000.
    assertEquals(20000, last().getIntExtra("currentTime", -1), 1000);
    service.pause();
    int count = updates.size();
    // While paused, no updates are broadcast, the state reads 4 and no listening record has been
    // sent yet.
    main.idleFor(Duration.ofSeconds(15));
    assertEquals(4, service.getPlayerState());
    assertEquals(count, updates.size());
    assertTrue(StandIns.listenLog().isEmpty());

    service.play();
    // Eleven more seconds bring playback to about 31000 of 35000 ms, and bufferProgress above
    // 33000 shows the stream is almost fully buffered.
    main.idleFor(Duration.ofSeconds(11));
    Intent update = last();
    assertEquals(31000, update.getIntExtra("currentTime", -1), 1000);
    assertEquals(35000, update.getIntExtra("duration", -1));
    assertTrue(update.getIntExtra("bufferProgress", -1) > 33000);
    waitFor("listening log", () -> !StandIns.listenLog().isEmpty());
    // The record is the track id and details, XORed with the user's access token, in hex.
    byte[] start = new byte["900001|".length()];
    for (int i = 0; i < start.length; i++) {
      start[i] = (byte) ("900001|".charAt(i) ^ token.charAt(i));
    }
    String record = StandIns.listenLog().get(0).get("track");
    assertTrue(record, record.startsWith(ByteEncoder.encode(start)));

    // Completion moves the queue on: the stream player is stopped and released, the preview plays.
    states.clear();
    // Five more seconds pass the 35 s end. Three 0 states come before the preview's 1 and 3, and
    // the log still holds a single record.
    main.idleFor(Duration.ofSeconds(5));
    waitFor("next track playing", () -> states.contains(3));
    assertEquals("900002", service.currentTrack.getEntryId());
    assertTrue(service.player instanceof AndroidMediaPlayer);
    assertEquals(List.of(0, 0, 0, 1, 3), states);
    assertEquals(1, StandIns.listenLog().size());
  }

  private static String preview(String id) {
    // Built from StandIns.mediaUrl so the URL matches both the parsed preview and the media info
    // that addMediaInfo registered.
    return StandIns.mediaUrl + "media/dz/preview/" + id + ".wav";
  }

  private Intent last() {
    // Reads the newest update, so it needs at least one playerUpdate to have arrived.
    return updates.get(updates.size() - 1);
  }

  /** Records the service's state and progress broadcasts. */
  private void listen() {
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app());
    broadcasts.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        states.add(intent.getIntExtra("currentState", -1));
      }
    }, new IntentFilter("playerStatus"));
    broadcasts.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        updates.add(intent);
      }
    }, new IntentFilter("playerUpdate"));
  }

  /** Chooses a context-menu item (1 play now, 3 play last) on a row of the first screen's song list. */
  private static void play(MainActivity activity, String entryId, int item) {
    // Finds the fragment by its tag without idling; waitFor polls until the adapter lists the
    // entry id and keeps the last matching row.
    SongSearchFragment list = (SongSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchMusic");
    TrackAdapter adapter = (TrackAdapter) list.getListAdapter();
    int[] row = {-1};
    waitFor("row " + entryId, () -> {
      for (int i = 0; i < adapter.getCount(); i++) {
        if (entryId.equals(((Track) adapter.getItem(i)).getEntryId())) row[0] = i;
      }
      return row[0] >= 0;
    });
    // The menu item supplies an AdapterContextMenuInfo with the row as both position and id, and
    // no target view, for onContextItemSelected to read.
    RoboMenuItem choice = new RoboMenuItem(item) {
      @Override
      public ContextMenuInfo getMenuInfo() {
        return new AdapterContextMenuInfo(null, row[0], row[0]);
      }
    };
    list.onContextItemSelected(choice);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
