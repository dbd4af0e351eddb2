/*
 * Common control surface the service drives for each playback backend; durations and positions are
 * int milliseconds, and setDataSource comes before preparePlayback.
 */
package com.dralatia.player.playback;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface PlaybackEngine {
    void stop();

    void pause();

    void start();

    void seekTo(int pos);

    int getDuration();

    int getCurrentPosition();

    int getBufferPercent();

    boolean isPlaying();

    void setDataSource(String url) throws IOException;

    void preparePlayback();

    void setDisplay(SurfaceHolder surfaceHolder);

    void release();

    void setMuted(boolean mute);
}
