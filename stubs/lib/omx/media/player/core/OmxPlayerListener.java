// Stand-in for the OpenMAX player library's listener (omx.media.player.core.OmxPlayerListener).
package omx.media.player.core;

public interface OmxPlayerListener {

  /** Playback began; the duration in microseconds, -1 when unknown. */
  void onStart(long durationUs);

  /** Position and buffered length, in ms. */
  void onProgress(long position, long bufferedMs);

  void onPause();

  void onError();

  void onComplete();
}
