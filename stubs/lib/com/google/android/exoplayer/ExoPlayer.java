// Stand-in for the ExoPlayer player (com.google.android.exoplayer.ExoPlayer): opens the renderers' source on a
// loader thread, reports its states to the listeners on the main thread and keeps the position with the clock.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

  /** Creates the player. */
  public static final class Factory {

    private Factory() {
    }

    public static ExoPlayer newInstance() {
      return new ExoPlayer();
    }
  }

  public interface Listener {

    /** state: 1 idle, 2 preparing, 4 ready, 5 ended */
    void onPlayerStateChanged(int state);

    void onPlayerError(ExoPlaybackException error);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private final int[] tracks = new int[4];
  private ExtractorSampleSource source;
  private volatile int generation;
  private int state = 1;
  private boolean playWhenReady;
  private long duration = -1;
  private long position;
  private long since;
  private final Runnable end = new Runnable() {
    @Override
    public void run() {
      sync();
      position = duration;
      setState(5);
    }
  };

  ExoPlayer() {
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void setSelectedTrack(int renderer, int track) {
    tracks[renderer] = track;
  }

  /** the selected track of renderer 0 */
  public int getSelectedTrack() {
    return tracks[0];
  }

  public void prepare(TrackRenderer[] renderers) {
    ExtractorSampleSource s = null;
    for (TrackRenderer r : renderers) if (s == null && r != null) s = r.source;
    final ExtractorSampleSource src = s;
    final int gen = ++generation;
    source = src;
    duration = -1;
    position = 0;
    setState(2);
    new Thread(new Runnable() {
      @Override
      public void run() {
        load(src, gen);
      }
    }, "exoplayer-loader").start();
  }

  private void load(ExtractorSampleSource src, final int gen) {
    try {
      final long d = src.open();
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (gen != generation) return;
          duration = d;
          sync();
          // Goes straight from preparing, 2, to ready, 4, once the source opens; the library can
          // also pass through buffering, 3, which this stub never reports.
          setState(4);
          schedule();
        }
      });
      while (gen == generation && src.load()) {
      }
    } catch (final IOException e) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (gen != generation) return;
          state = 1;
          for (Listener l : listeners) l.onPlayerError(new ExoPlaybackException(e));
        }
      });
    } finally {
      src.close();
    }
  }

  public void setPlayWhenReady(boolean play) {
    // No state callback is sent here, unlike the library, which calls its listeners whenever
    // playWhenReady changes.
    sync();
    playWhenReady = play;
    schedule();
  }

  /** ms */
  public void seekTo(long ms) {
    sync();
    position = duration >= 0 ? Math.max(0, Math.min(ms, duration)) : Math.max(0, ms);
    if (state == 5 && position < duration) setState(4);
    schedule();
  }

  public void stop() {
    halt();
    setState(1);
  }

  public void release() {
    halt();
    listeners.clear();
    // Sets the state without notifying listeners, and the listener list was just cleared, so no
    // idle callback follows a release.
    state = 1;
  }

  /** blocking surface message: no video output here */
  public void blockingSendMessage(TrackRenderer renderer, Surface surface) {
  }

  /** surface message: no video output here */
  public void sendMessage(TrackRenderer renderer, Surface surface) {
  }

  public int getPlaybackState() {
    return state;
  }

  /** ms */
  public long getCurrentPosition() {
    long p = position + (running() ? SystemClock.elapsedRealtime() - since : 0);
    return duration >= 0 ? Math.min(p, duration) : p;
  }

  /** ms; -1 when unknown */
  public long getDuration() {
    return duration;
  }

  public int getBufferedPercentage() {
    return source != null ? source.bufferedPercent() : 0;
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  private boolean running() {
    return state == 4 && playWhenReady;
  }

  private void sync() {
    position = getCurrentPosition();
    since = SystemClock.elapsedRealtime();
  }

  private void schedule() {
    handler.removeCallbacks(end);
    if (running() && duration >= 0) handler.postDelayed(end, duration - position);
  }

  private void halt() {
    generation++;
    handler.removeCallbacks(end);
    sync();
    if (source != null) source.close();
    source = null;
  }

  private void setState(final int s) {
    state = s;
    handler.post(new Runnable() {
      @Override
      public void run() {
        for (Listener l : listeners) l.onPlayerStateChanged(s);
      }
    });
  }
}
