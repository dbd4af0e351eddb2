// Stand-in for the SDK's native player library (the device decoder): "plays" the buffered stream
// as 16-bit mono PCM at 8000 Hz (16000 bytes a second), so the duration is the buffer length at
// that byte rate; the position advances with the clock while playing and is reported every
// progress interval; reaching the duration completes the track. Also holds the library's keys.
package com.garlemex.sdk.player.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class NativePlayerImpl implements NativePlayer {

    /** Primary key of the native library (opaque). */
    public static final String PRIMARY_KEY = "nplib-primary-7f3a9c";

    /** Fallback key of the native library (opaque). */
    public static final String FALLBACK_KEY = "nplib-fallback-2b61e4";

    /** Bytes of stream per second of audio. */
    public static final long BYTE_RATE = 16000;

    private static int lastId;

    private final int id;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private NativePlayerListener listener;

    private long progressInterval = 1000;

    private long trackLength;

    /** Position when playback last started or stopped advancing. */
    private long position;

    /** Clock time playback started at, or -1 when not playing. */
    private long playingSince = -1;

    private boolean released;

    public NativePlayerImpl() {
        synchronized (NativePlayerImpl.class) {
            id = ++lastId;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public synchronized long getTrackDuration() {
        return trackLength * 1000 / BYTE_RATE;
    }

    @Override
    public synchronized void init(final long trackId) {
        stop();
        trackLength = 0;
    }

    @Override
    public synchronized void play() {
        if (playingSince < 0 && !released) {
            playingSince = SystemClock.uptimeMillis();
            schedule();
        }
    }

    @Override
    public synchronized void release() {
        stop();
        released = true;
    }

    @Override
    public synchronized void pause() {
        position = getPosition();
        playingSince = -1;
        handler.removeCallbacks(tick);
    }

    @Override
    public synchronized void stop() {
        pause();
        position = 0;
    }

    @Override
    public synchronized void seek(final long time) {
        position = Math.max(0, Math.min(time, getTrackDuration()));
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Override
    public synchronized long getPosition() {
        final long elapsed = playingSince < 0 ? 0 : SystemClock.uptimeMillis() - playingSince;
        return Math.min(position + elapsed, getTrackDuration());
    }

    @Override
    public synchronized void setNativePlayerListener(final NativePlayerListener pListener) {
        listener = pListener;
    }

    @Override
    public synchronized void setPlayerProgressInterval(final long interval) {
        progressInterval = interval;
    }

    @Override
    public boolean setStereoVolume(final float left, final float right) {
        // no audio output: nothing to apply.
        return false;
    }

    @Override
    public synchronized void setTrackLength(final long length) {
        trackLength = length;
    }

    /** Next report: after the progress interval, or at the end of the track if sooner. */
    private void schedule() {
        final long remaining = getTrackDuration() - getPosition();
        handler.postDelayed(tick, remaining > 0 ? Math.min(progressInterval, remaining) : progressInterval);
    }

    private void onTick() {
        final NativePlayerListener current;
        final long now;
        synchronized (this) {
            if (playingSince < 0) {
                return;
            }
            now = getPosition();
            if (getTrackDuration() > 0 && now >= getTrackDuration()) {
                pause();
            } else {
                schedule();
            }
            current = listener;
        }
        if (current != null) {
            current.onPositionChanged(now);
        }
    }
}
