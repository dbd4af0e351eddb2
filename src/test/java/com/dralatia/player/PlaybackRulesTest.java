/*
 * Checks the service's queue rules directly: how the current position follows moves, removals and
 * inserts, how next and previous behave at the ends of the queue and under shuffle and repeat all,
 * and how the shuffle history of played positions is kept up to date. Most tests use serviceWith,
 * a freshly built service whose tracks load without playing, so only this bookkeeping is
 * exercised. Two tests launch the app and run real playback, checking that a failing engine is
 * replaced by the next one from PlayerFactory and that tracks that cannot be played are skipped.
 * The extractor test serves fixed pages from a local HTTP server and points the extractors at it
 * through system properties.
 */
package com.dralatia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.dralatia.AppTest;
import com.dralatia.dailymotion.DailymotionExtractor;
import com.dralatia.model.track.Track;
import com.dralatia.player.playback.AndroidMediaPlayer;
import com.dralatia.player.playback.ExoPlayerEngine;
import com.dralatia.player.playback.OmxPlayerEngine;
import com.dralatia.player.playback.PlayerFactory;
import com.dralatia.stubs.StandIns;
import com.dralatia.youtube.YoutubeExtractor;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules playback rests on: queue positions, shuffle and repeat, engine fallback, the extractors' stream choice. */
public class PlaybackRulesTest extends AppTest {

  /** A service whose queue holds n tracks that load without playing (custom streams with no URL). */
  private List<Track> serviceWith(int n) {
    // Replaces the inherited service with one built and created by Robolectric, with no activity
    // launched.
    service = Robolectric.buildService(DralatiaPlayerService.class).create().get();
    List<Track> tracks = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      Track t = new Track();
      t.setTitle("t" + i);
      // Tag "stream" with empty plugin properties leaves these tracks with no URL to play.
      t.setTag("stream");
      t.setPluginProperties(new HashMap<String, String>());
      tracks.add(t);
      // addTrack appends, so track i sits at position i.
      service.addTrack(t);
    }
    return tracks;
  }

  /**
   * All three views of the current track must agree: the object, its position, and the queue entry
   * at that position.
   */
  private void assertCurrent(Track track, int position) {
    assertSame(track, service.currentTrack);
    assertEquals(position, service.trackPosition);
    assertSame(track, service.queue.get(position));
  }

  @Test
  public void moveKeepsTheCurrentTrack() {
    List<Track> t = serviceWith(6);
    service.playTrackAt(3);
    // Removing position 1 pulls the current track up to 2, and the insert at 4 lands after it.
    service.moveTrack(1, 4); // over the current track, downwards
    assertCurrent(t.get(3), 2);
    service.moveTrack(0, 1); // both above it
    assertCurrent(t.get(3), 2);
    // Removing 4 happens after position 2 and the insert at 1 before it, so the current track
    // moves down to 3.
    service.moveTrack(4, 1); // over it, upwards
    assertCurrent(t.get(3), 3);
    service.moveTrack(5, 4); // both below it
    assertCurrent(t.get(3), 3);
    service.moveTrack(3, 0); // the current track itself
    assertCurrent(t.get(3), 0);
    service.enableShuffle();
    // The history holds the current position 0; the insert at 0 shifts both the track and its
    // history entry to 1.
    service.moveTrack(4, 0); // in shuffle mode, a track not played yet
    assertCurrent(t.get(3), 1);
    assertEquals(List.of(1), service.shuffleHistory);
  }

  @Test
  public void removeKeepsTheCurrentTrack() {
    List<Track> t = serviceWith(6);
    service.playTrackAt(3);
    // Position 1 comes before the current position 3, so removing it pulls the current track up to
    // 2.
    service.removeTrack(1); // before
    assertCurrent(t.get(3), 2);
    service.removeTrack(3); // after
    assertCurrent(t.get(3), 2);
    // t3 is removed while current, so t5, which slides into position 2, starts.
    service.removeTrack(2); // the current one: the next plays
    assertCurrent(t.get(5), 2);
    assertEquals(List.of(t.get(0), t.get(2), t.get(5)), service.queue);
    service.enableShuffle();
    // The history entry [2] shifts to [1] together with the current track.
    service.removeTrack(0); // before the current one, in shuffle mode
    assertCurrent(t.get(5), 1);
    assertEquals(List.of(1), service.shuffleHistory);
    service.playNext(); // the only one not played
    assertCurrent(t.get(2), 0);
    // Both remaining positions are in the history, so there is nothing left to pick; t2 is stopped
    // and removed, leaving only t5.
    service.removeTrack(0); // the current one, all played: stops instead of playing it again
    assertFalse(t.get(2).isPlaying());
    assertEquals(List.of(t.get(5)), service.queue);
  }

  @Test
  public void nextAndPreviousAtTheEndsAndRepeat() {
    List<Track> t = serviceWith(3);
    service.playTrackAt(1);
    service.playPrevious();
    assertCurrent(t.get(0), 0);
    service.playPrevious(); // before the first: stops
    // Position -1 marks that nothing is current.
    assertEquals(-1, service.trackPosition);
    assertFalse(t.get(0).isPlaying());
    service.playTrackAt(2);
    service.playNext(); // past the last: stops
    assertFalse(t.get(2).isPlaying());
    service.setRepeatAll();
    // With repeat all set, next past the last position wraps to 0 and starts playing.
    service.playNext(); // repeat all: back to the first
    assertCurrent(t.get(0), 0);
    assertTrue(t.get(0).isPlaying());
    service.playNext();
    assertCurrent(t.get(1), 1);
    for (Track x : t) x.setTag("gs"); // no player for any: skipped once round the queue, then stopped
    service.playNext();
    assertFalse(service.currentTrack.isPlaying());
  }

  @Test
  public void shufflePlaysEachTrackOnceAndStepsBack() {
    serviceWith(5);
    service.playTrackAt(2);
    service.enableShuffle();
    List<Integer> order = new ArrayList<>(List.of(2));
    // Four nexts from position 2 in shuffle mode visit the other four positions in a random order.
    for (int i = 0; i < 4; i++) {
      service.playNext();
      order.add(service.trackPosition);
    }
    // Because the order is random, the test checks the set of positions played and that the
    // history lists them in the order played.
    assertEquals(new HashSet<>(List.of(0, 1, 2, 3, 4)), new HashSet<>(order));
    assertEquals(order, service.shuffleHistory);
    // Previous goes back to the history entry before the current one and drops the current entry
    // from the history.
    service.playPrevious();
    assertEquals(order.get(3), (Integer) service.trackPosition);
    assertEquals(order.subList(0, 4), service.shuffleHistory);
    service.playNext(); // the only one left
    assertEquals(order.get(4), (Integer) service.trackPosition);
    service.playNext(); // all played, no repeat: stops and forgets
    assertFalse(service.currentTrack.isPlaying());
    assertTrue(service.shuffleHistory.isEmpty());
    service.setRepeatAll();
    for (int i = 0; i < 6; i++) service.playNext(); // a round of five, then repeat all: the first again, a new round
    assertEquals(0, service.trackPosition);
    assertEquals(List.of(0), service.shuffleHistory);
    service.playTrackAt(3);
    service.enableShuffle(); // 3 played too
    service.playTrackAt(1);
    Track x = (Track) ((Track) service.queue.get(0)).clone();
    // History entries at or after the insert point shift by the number of tracks inserted: 3
    // becomes 4 here, and 6 after two more, while 0 stays.
    service.insertTrack(x, false); // next, at 2: the played 3 moves to 4
    assertEquals(List.of(0, 4), service.shuffleHistory);
    service.insertTracks(new ArrayList<>(List.of(x, x))); // and on to 6
    assertEquals(List.of(0, 6), service.shuffleHistory);
  }

  @Test
  public void engineFallbackThenNextTrack() throws Exception {
    launch();
    // Each attempt number gives one engine: 1 ExoPlayerEngine, 2 AndroidMediaPlayer, 3
    // OmxPlayerEngine, while 4 returns null.
    PlayerFactory factory = new PlayerFactory(service);
    assertTrue(factory.getPlayer("custom_source", 1) instanceof ExoPlayerEngine);
    assertTrue(factory.getPlayer("custom_source", 2) instanceof AndroidMediaPlayer);
    assertTrue(factory.getPlayer("custom_source", 3) instanceof OmxPlayerEngine);
    assertNull(factory.getPlayer("custom_source", 4));
    OmxPlayerEngine omx = (OmxPlayerEngine) factory.getPlayer("custom_source", 3);
    // onStart takes microseconds and getDuration returns milliseconds: 2 400 000 000 / 1000 = 2
    // 400 000.
    omx.onStart(2400000000L); // a 40-minute track, in microseconds
    assertEquals(2400000, omx.getDuration());

    String missing = StandIns.mediaUrl + "media/jam/404.wav"; // named nowhere: 404 at the stand-in
    // The missing URL is registered with a preparation delay of -1, and the test raises that
    // engine's error itself below.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(missing), new ShadowMediaPlayer.MediaInfo(5000, -1));
    Track broken = PlaybackJobsTest.track(7);
    broken.setPluginProperties(new HashMap<>(Map.of("url", missing)));
    service.insertTracks(new ArrayList<>(List.of(broken, PlaybackJobsTest.track(7))));
    service.playTrackAt(0);
    waitFor("MediaPlayer after ExoPlayer failed", () -> service.player instanceof AndroidMediaPlayer);
    // retryCount matches the factory attempt in use: ExoPlayer at attempt 1 failed on the missing
    // URL, and MediaPlayer at attempt 2 took over.
    assertEquals(2, service.retryCount);
    // An IO error from the MediaPlayer engine moves the service straight on to attempt 3, with no
    // idling needed before the check.
    shadowOf((MediaPlayer) service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
    assertTrue(service.player instanceof OmxPlayerEngine);
    assertEquals(3, service.retryCount);
    // With no engine for attempt 4, the OMX failure moves playback to track 7 at position 1,
    // starting again from attempt 1.
    waitFor("next track after OMX failed", () -> service.trackPosition == 1 && service.playerState == 3);
    assertTrue(service.player instanceof ExoPlayerEngine);
    assertEquals(1, service.retryCount);
  }

  @Test
  public void extractorsChooseTheirStream() throws Exception {
    launch();
    // Each row pairs the itag expected to win with the itags on offer; together they give the
    // preference 43, 34, 18, 44, 35, and a page offering only 5 yields null.
    String[][] youtube = {{"43", "18,34,35,43,44"}, {"34", "18,34,35,44"}, {"18", "18,35,44"}, {"44", "35,44"}, {"35", "35,5"}, {null, "5"}};
    Map<String, String> pages = new HashMap<>();
    for (int i = 0; i < youtube.length; i++) {
      StringBuilder map = new StringBuilder();
      for (String itag : youtube[i][1].split(",")) {
        // Each entry's URL is encoded once and the whole map again, so the extractor must decode
        // twice to get ?a=1&b=2 back intact.
        map.append(map.length() > 0 ? "," : "").append("itag=" + itag + "&url=" + enc("http://h/" + itag + "?a=1&b=2") + "&type=video");
      }
      pages.put("/yt/v" + i, "status=ok&url_encoded_fmt_stream_map=" + enc(map.toString()));
    }
    // The std page offers both an hq entry and a plain entry; the plain one is expected.
    pages.put("/dm/std", "<script>var info = {" + dm("hq") + "," + dm("") + "};</script>");
    pages.put("/dm/hq", "<script>var info = {" + dm("hq") + "};</script>");
    String base = serve(pages);
    // The earlier property values are kept so that the finally block can put them back.
    String yt = System.getProperty("dralatia.youtube.url"), dm = System.getProperty("dralatia.dailymotion.url");
    try {
      // %s receives the video id, so id v2 requests /yt/v2 from the local server.
      System.setProperty("dralatia.youtube.url", base + "yt/%s");
      System.setProperty("dralatia.dailymotion.url", base + "dm/%s");
      for (int i = 0; i < youtube.length; i++) {
        String id = "v" + i;
        assertEquals(youtube[i][0] == null ? null : "http://h/" + youtube[i][0] + "?a=1&b=2",
            resolve(r -> new YoutubeExtractor().extract(id, r::accept)));
      }
      assertEquals("http://h/std?a=1&b=2", resolve(r -> new DailymotionExtractor().startExtract("std", r::accept)));
      assertEquals("http://h/hq?a=1&b=2", resolve(r -> new DailymotionExtractor().startExtract("hq", r::accept)));
    } finally {
      System.setProperty("dralatia.youtube.url", yt);
      System.setProperty("dralatia.dailymotion.url", dm);
    }
  }

  @Test
  public void unknownVideoIsSkipped() throws Exception {
    launch();
    // Tracks 1, 3 and 4 are given the entry id "unknown"; each must be given up and playback moved
    // on to track 7 behind it.
    for (int id : new int[] {1, 3, 4}) {
      Track unknown = PlaybackJobsTest.track(id);
      unknown.setEntryId("unknown");
      service.clearQueue();
      service.insertTracks(new ArrayList<>(List.of(unknown, PlaybackJobsTest.track(7))));
      service.playTrackAt(0);
      waitFor(unknown.getTag() + " skipped", () -> service.trackPosition == 1);
    }
    // A video whose stream cannot be opened, and a radio without properties, are skipped too.
    ShadowMediaPlayer.addException(DataSource.toDataSource(StandIns.mediaUrl + "media/dm/x7lbhl3.wav?quality=ld&id=x7lbhl3"),
        new IOException("unreachable"));
    Track radio = PlaybackJobsTest.track(10);
    radio.setPluginProperties(null);
    for (Track skipped : List.of(PlaybackJobsTest.track(3), radio)) {
      service.clearQueue();
      service.insertTracks(new ArrayList<>(List.of(skipped, PlaybackJobsTest.track(7))));
      service.playTrackAt(0);
      waitFor(skipped.getTag() + " skipped", () -> service.trackPosition == 1);
    }
  }

  /** Runs an extraction and waits for the URL it hands over. */
  private static String resolve(Consumer<Consumer<String>> extraction) {
    // A one-element array lets the lambda store the URL; "pending" differs from every real result,
    // including the null that the last YouTube row expects.
    String[] url = {"pending"};
    extraction.accept(u -> url[0] = u);
    waitFor("extracted url", () -> !"pending".equals(url[0]));
    return url[0];
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** A Dailymotion config entry with slashes and ampersands escaped as the embed page writes them. */
  private static String dm(String quality) {
    return "\"stream_h264_" + (quality.isEmpty() ? "" : quality + "_") + "url\":\"http:\\/\\/h\\/" + (quality.isEmpty() ? "std" : quality)
        + "?a=1\\u0026b=2\"";
  }

  /** Serves fixed pages on 127.0.0.1 for the video-site cases the stand-in has no page for. */
  private static String serve(Map<String, String> pages) throws Exception {
    // Port 0 lets the system pick a free port, which is read back to build the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // Unknown paths get an empty body with status 200.
      byte[] body = pages.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }
}
