/*
 * Exercises TrackPlayer, DeezerConnect and LogSender2 against replies from StandIns. The first
 * test follows the player through its life: calls refused before a track is loaded, a track with
 * no stream token, release ending its LiveMessageQueue thread, a second player refused while one
 * is live, buffering when a resumed range is answered with the whole stream, and a listening
 * record sent again after a network failure. The listeners added in newPlayer gather states and
 * errors into shared lists, so indexes in those lists count across the whole test. The second test
 * checks that error replies become DeezerError or OAuthException, for both synchronous and
 * asynchronous requests.
 */
package com.garlemex.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralatia.AppTest;
import com.dralatia.SessionManager;
import com.dralatia.stubs.StandIns;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSender2;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.impl.AudioQuality;
import com.garlemex.sdk.player.impl.NativePlayerImpl;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Rules of the SDK player's states and of DeezerConnect's error replies, against the stand-in. */
public class PlayerStatesTest extends AppTest {

  /**
   * Copy-on-write because listeners may append from other threads while waitFor conditions read
   * the lists.
   */
  private final List<PlayerState> states = new CopyOnWriteArrayList<>();
  private final List<Exception> errors = new CopyOnWriteArrayList<>();

  @Test
  public void playerStatesAndOnePlayerAtATime() throws Exception {
    loggedIn(launch(), "dzstates");
    DeezerConnect connect = new DeezerConnect(app(), "app");
    // The player needs an access token, which is taken from the user logged in above.
    connect.setAccessToken(app(), SessionManager.getInstance(app()).getUser().getDeezerToken());
    // The snapshot is taken before the player exists, so the threads it starts can be told apart
    // from older ones.
    Set<Thread> oldQueues = liveQueues();
    TrackPlayer player = newPlayer(connect);

    // Before a track is loaded, play, pause and release are refused and the state stays.
    player.play();
    player.pause();
    player.release();
    // Each refused call is reported to the error listener rather than thrown at the call site.
    assertEquals(3, errors.size());
    for (Exception e : errors) assertTrue(e.toString(), e instanceof IllegalStateException);
    assertTrue(states.isEmpty());
    // A player that has only been created already blocks a second one.
    tooMany(connect);

    // 900002 has no full stream, so no stream token: an error, and the player stops.
    player.playTrack(900002);
    waitFor("stopped", () -> states.contains(PlayerState.STOPPED));
    assertEquals(List.of(PlayerState.INITIALIZING, PlayerState.STOPPED), states);
    // Index 3 comes after the three refused calls.
    assertTrue(errors.get(3) instanceof InvalidStreamTokenException);
    // The player is still live after stopping; only release frees its slot.
    tooMany(connect);

    // Releasing the player ends its live socket's message thread.
    waitFor("live queue", () -> !newQueues(oldQueues).isEmpty());
    Set<Thread> queues = newQueues(oldQueues);
    player.release();
    assertEquals(PlayerState.RELEASED, states.get(states.size() - 1));
    // Only the threads started for this player are waited on, since the set was narrowed against
    // the snapshot.
    waitFor("live queue ended", () -> queues.stream().noneMatch(Thread::isAlive));

    // A server answering the resumed range with the whole stream (200): it is buffered once, to
    // the end.
    TrackPlayer next = newPlayer(connect);
    List<Double> progress = new CopyOnWriteArrayList<>();
    next.addOnBufferProgressListener(progress::add);
    // The flag is static, so it is reset in finally.
    StandIns.wholeResumedStreams = true;
    try {
      next.playTrack(900001);
      waitFor("whole stream buffered", () -> progress.stream().anyMatch(p -> p > 95));
    } finally {
      StandIns.wholeResumedStreams = false;
    }
    // Expected stream size: a 44-byte header plus 35 times BYTE_RATE.
    long stream = 44 + 35 * NativePlayerImpl.BYTE_RATE;
    File buffer = new File(app().getCacheDir(), "track_buffer");
    waitFor("buffer complete", () -> buffer.length() > stream);
    byte[] bytes = Files.readAllBytes(buffer.toPath());
    // The buffer is larger than the stream by less than 100 bytes, so the stream was stored once
    // and not twice, which would at least double the size.
    assertTrue(bytes.length + " bytes", bytes.length < stream + 100);
    // The stream's RIFF header starts exactly stream bytes before the end, so the stream forms the
    // buffer's tail.
    assertEquals("RIFF", new String(bytes, (int) (bytes.length - stream), 4, "ISO-8859-1"));
    next.stop();
    next.release();
    try {
      // A connection with no access token is refused with DeezerError when the player is built.
      new TrackPlayer(app(), new DeezerConnect(app(), "app"), new WifiAndMobileNetworkStateChecker());
      fail("a player without an access token");
    } catch (DeezerError e) {
      // expected
    }

    // A listening record whose first send fails on the network is sent again.
    DeezerConnect flaky = new DeezerConnect(app(), "app") {
      private boolean failed;

      @Override
      public String requestSync(DeezerRequest request) throws IOException, OAuthException, DeezerError {
        // Only the first call fails; failed is never reset, so later calls go through to the real
        // request.
        if (!failed) {
          failed = true;
          throw new IOException("network down");
        }
        return super.requestSync(request);
      }
    };
    flaky.setAccessToken(app(), connect.getAccessToken());
    // Counted before sending, so exactly one new entry is expected.
    int logged = StandIns.listenLog().size();
    LogSender2 sender = new LogSender2(flaky);
    sender.start();
    // The sender was started before the record was enqueued, and it must retry after the
    // IOException for the count to grow by one.
    sender.enqueue(new LogRecord(900001, AudioQuality.MOD, false));
    waitFor("listening log sent again", () -> StandIns.listenLog().size() == logged + 1);
    sender.stopSending();
  }

  @Test
  public void errorRepliesBecomeExceptions() throws Exception {
    DeezerConnect anonymous = new DeezerConnect(app(), "app");
    try {
      // Without a token, the reply for an unknown track gives DeezerError with the message "no
      // data".
      anonymous.requestSync(new DeezerRequest("track/1"));
      fail("unknown track");
    } catch (DeezerError e) {
      assertEquals("no data", e.getMessage());
    }
    DeezerConnect stale = new DeezerConnect(app(), "app");
    // A token the server rejects is reported as OAuthException instead.
    stale.setAccessToken(app(), "expired");
    try {
      stale.requestSync(new DeezerRequest("/track/900001"));
      fail("invalid access token");
    } catch (OAuthException e) {
      assertEquals("Invalid OAuth access token.", e.getMessage());
    }
    // The one-element array is the listener's result slot; onComplete stores an
    // IllegalStateException that carries the response, so a wrong success shows its text in the
    // failure message.
    final Exception[] reply = new Exception[1];
    anonymous.requestAsync(new DeezerRequest("/track/1"), new RequestListener() {
      @Override
      public void onComplete(String response, Object requestId) {
        reply[0] = new IllegalStateException("completed: " + response);
      }

      @Override
      public void onException(Exception exception, Object requestId) {
        reply[0] = exception;
      }
    });
    waitFor("async reply", () -> reply[0] != null);
    assertTrue(reply[0].toString(), reply[0] instanceof DeezerError);
  }

  private TrackPlayer newPlayer(DeezerConnect connect) throws Exception {
    TrackPlayer player = new TrackPlayer(app(), connect, new WifiAndMobileNetworkStateChecker());
    player.addOnPlayerStateChangeListener((state, position) -> states.add(state));
    player.addOnPlayerErrorListener((e, position) -> errors.add(e));
    return player;
  }

  private static Set<Thread> liveQueues() {
    // Threads are picked out by the name LiveMessageQueue from all live threads.
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.getName().equals("LiveMessageQueue")).collect(Collectors.toSet());
  }

  private static Set<Thread> newQueues(Set<Thread> old) {
    Set<Thread> queues = liveQueues();
    // Removing the snapshot's threads leaves only those started since.
    queues.removeAll(old);
    return queues;
  }

  private void tooMany(DeezerConnect connect) throws Exception {
    // Passes only when building a second player while one is live throws TooManyPlayersExceptions.
    try {
      new TrackPlayer(app(), connect, new WifiAndMobileNetworkStateChecker());
      fail("a second live player");
    } catch (TooManyPlayersExceptions e) {
      // expected
    }
  }
}
