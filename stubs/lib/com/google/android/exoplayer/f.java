// Stand-in for the ExoPlayer player (com.google.android.exoplayer, obfuscated f): opens the renderers' source on a
// loader thread, reports its states to the listeners on the main thread and keeps the position with the clock.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArrayList<i> listeners = new CopyOnWriteArrayList<>();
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

  f() {
  }

  /** addListener */
  public void a(i listener) {
    listeners.add(listener);
  }

  /** setSelectedTrack */
  public void a(int renderer, int track) {
    tracks[renderer] = track;
  }

  /** the selected track of renderer 0 */
  public int b() {
    return tracks[0];
  }

  /** prepare */
  public void a(ad[] renderers) {
    ExtractorSampleSource s = null;
    for (ad r : renderers) if (s == null && r != null) s = r.source;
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
          for (i l : listeners) l.a(new ExoPlaybackException(e));
        }
      });
    } finally {
      src.close();
    }
  }

  /** setPlayWhenReady */
  public void a(boolean play) {
    sync();
    playWhenReady = play;
    schedule();
  }

  /** seekTo, ms */
  public void a(long ms) {
    sync();
    position = duration >= 0 ? Math.max(0, Math.min(ms, duration)) : Math.max(0, ms);
    if (state == 5 && position < duration) setState(4);
    schedule();
  }

  /** stop */
  public void d() {
    halt();
    setState(1);
  }

  /** release */
  public void e() {
    halt();
    listeners.clear();
    state = 1;
  }

  /** blocking surface message: no video output here */
  public void b(ad renderer, Surface surface) {
  }

  /** surface message: no video output here */
  public void a(ad renderer, Surface surface) {
  }

  /** playback state */
  public int a() {
    return state;
  }

  /** current position, ms */
  public long g() {
    long p = position + (running() ? SystemClock.elapsedRealtime() - since : 0);
    return duration >= 0 ? Math.min(p, duration) : p;
  }

  /** duration, ms; -1 when unknown */
  public long f() {
    return duration;
  }

  /** buffered percentage */
  public int h() {
    return source != null ? source.bufferedPercent() : 0;
  }

  /** playWhenReady */
  public boolean c() {
    return playWhenReady;
  }

  private boolean running() {
    return state == 4 && playWhenReady;
  }

  private void sync() {
    position = g();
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
        for (i l : listeners) l.a(s);
      }
    });
  }
}
