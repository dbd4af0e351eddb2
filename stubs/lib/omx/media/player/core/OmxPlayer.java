// Stand-in for the OpenMAX player library's player (omx.media.player.core.OmxPlayer): no decoder; opens the source,
// takes the duration from a WAV (RIFF) header, keeps the position with the clock and reports to the listener on the
// main thread.
package omx.media.player.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class OmxPlayer {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private OmxPlayerListener listener;
  private String url;
  private volatile int generation;
  private volatile HttpURLConnection connection;
  private volatile long bufferedUs;
  private boolean preparing, prepared, playing;
  private long durationUs = -1, positionUs, since;

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      long p = position();
      boolean end = durationUs >= 0 && p >= durationUs;
      listener.onProgress(p / 1000, bufferedUs / 1000);
      if (!end) {
        handler.postDelayed(this, 500);
        return;
      }
      positionUs = durationUs;
      playing = false;
      prepared = false;
      listener.onComplete();
    }
  };

  public OmxPlayer() {
  }

  public void setListener(OmxPlayerListener listener) {
    this.listener = listener;
  }

  public void setDataSource(String url) {
    this.url = url;
  }

  /** Prepares and starts the source the first time, resumes after a pause. */
  public void play() {
    if (prepared) {
      if (!playing) {
        since = SystemClock.elapsedRealtime();
        playing = true;
        handler.post(tick);
      }
    } else if (!preparing) {
      preparing = true;
      final int gen = ++generation;
      final String source = url;
      new Thread(new Runnable() {
        @Override
        public void run() {
          load(source, gen);
        }
      }, "omx-loader").start();
    }
  }

  public void pause() {
    if (!playing) return;
    positionUs = position();
    playing = false;
    handler.removeCallbacks(tick);
    listener.onPause();
  }

  public void stop() {
    generation++;
    handler.removeCallbacks(tick);
    if (connection != null) connection.disconnect();
    preparing = prepared = playing = false;
    positionUs = 0;
    bufferedUs = 0;
  }

  public void seekTo(long us) {
    positionUs = durationUs >= 0 ? Math.max(0, Math.min(us, durationUs)) : Math.max(0, us);
    since = SystemClock.elapsedRealtime();
  }

  private long position() {
    long p = positionUs + (playing ? (SystemClock.elapsedRealtime() - since) * 1000 : 0);
    return durationUs >= 0 ? Math.min(p, durationUs) : p;
  }

  private void load(String source, final int gen) {
    HttpURLConnection c = null;
    try {
      connection = c = (HttpURLConnection) new URL(source).openConnection();
      DataInputStream in = new DataInputStream(c.getInputStream());
      long[] header = readWav(in);
      final long duration = header[1] > 0 ? header[0] * 1000000 / header[1] : -1;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (gen != generation) return;
          durationUs = duration;
          positionUs = 0;
          preparing = false;
          prepared = true;
          listener.onStart(durationUs);
          play();
        }
      });
      byte[] buffer = new byte[8192];
      long loaded = 0;
      int n;
      while (gen == generation && (n = in.read(buffer)) >= 0) {
        loaded += n;
        if (header[1] > 0) bufferedUs = loaded * 1000000 / header[1];
      }
    } catch (IOException e) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (gen != generation) return;
          preparing = false;
          listener.onError();
        }
      });
    } finally {
      if (c != null) c.disconnect();
    }
  }

  /** {data size, byte rate} of a WAV header; {-1, 0} when the source is not a WAV. */
  private static long[] readWav(DataInputStream in) throws IOException {
    byte[] id = new byte[4];
    in.readFully(id);
    if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) return new long[] {-1, 0};
    in.readInt();
    in.readFully(id);
    if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) return new long[] {-1, 0};
    long byteRate = 0;
    while (true) {
      in.readFully(id);
      long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
      String chunk = new String(id, StandardCharsets.US_ASCII);
      if (chunk.equals("data")) return size == 0xffffffffL ? new long[] {-1, 0} : new long[] {size, byteRate};
      byte[] body = new byte[(int) (size + (size & 1))];
      in.readFully(body);
      if (chunk.equals("fmt ")) byteRate = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8) & 0xffffffffL;
    }
  }
}
