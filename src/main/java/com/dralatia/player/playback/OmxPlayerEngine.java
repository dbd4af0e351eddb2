/*
 * Adapts OmxPlayer to PlaybackEngine, caching duration, position, buffered time and the playing
 * flag from the player's callbacks, because the getters only return those cached values. onStart,
 * onComplete and onError notify the service, while control calls pass straight through to
 * OmxPlayer.
 */
package com.dralatia.player.playback;

import android.util.Log;
import android.view.SurfaceHolder;

import com.dralatia.player.DralatiaPlayerService;

import omx.media.player.core.OmxPlayer;
import omx.media.player.core.OmxPlayerListener;

public final class OmxPlayerEngine implements OmxPlayerListener, PlaybackEngine {

    private final DralatiaPlayerService service;
    private OmxPlayer omxPlayer;
    private int duration = 0;
    private int position = 0;
    private boolean playing = false;
    private long bufferedMs = 0;

    public OmxPlayerEngine(DralatiaPlayerService service){
        this.service = service;
        this.omxPlayer = new OmxPlayer();
        this.omxPlayer.setListener(this);
    }

    @Override
    public void stop() {
        this.omxPlayer.stop();
    }

    @Override
    public void pause() {
        this.omxPlayer.pause();
    }

    @Override
    public void start() {
        this.omxPlayer.play();
    }

    @Override
    public void seekTo(int pos) {
        // Seeks only inside the buffered range; the millisecond position times 1000 gives
        // microseconds, e.g. 5000 ms becomes 5,000,000.
        if(pos<bufferedMs){
            this.omxPlayer.seekTo(((long)pos)*1000);
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getBufferPercent() {
        // bufferedMs is long, so the product does not overflow int; e.g. 30000 ms buffered of a
        // 120000 ms track gives 25. A zero duration, as before onStart, gives 0.
        return (int)((duration==0) ? 0 : 100 * bufferedMs / duration);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setDataSource(String url) {
        this.omxPlayer.setDataSource(url);
    }

    @Override
    public void preparePlayback() {
        // Preparing and starting use the same play call; onStart then reports the duration and
        // notifies the service.
        this.omxPlayer.play();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {}

    @Override
    public void release() {
        this.omxPlayer = null;
    }

    @Override
    public void setMuted(boolean mute) {

    }

    @Override
    public void onStart(long duration) {
        Log.i("DralaTiaOPENMX", "onStart");

        // Microseconds to milliseconds before the cast, so long tracks keep their duration.
        this.duration = (int)(duration/1000);
        this.playing = true;
        this.service.onPlay();
    }

    @Override
    public void onProgress(long position, long bufferedMs) {
        this.position = (int)position;
        this.bufferedMs = bufferedMs;
    }

    @Override
    public void onPause() {
        this.playing = false;
    }

    @Override
    public void onError() {
        this.service.retry();
    }

    @Override
    public void onComplete() {
        Log.i("OMXPLAYERCOGIMIX", "ON_COMPLETE");
        this.service.onComplete();
    }
}
