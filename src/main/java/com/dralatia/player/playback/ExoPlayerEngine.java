/*
 * Implements PlaybackEngine over ExoPlayerController, creating a new controller with an
 * ExoRendererBuilder for the stored URI each time preparePlayback runs. setDataSource only parses
 * and stores the URI, and most other calls do nothing or return 0 until a controller exists. It
 * listens to the ExoPlayer's states and forwards readiness, completion and errors to the service.
 */
package com.dralatia.player.playback;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralatia.player.DralatiaPlayerService;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

public final class ExoPlayerEngine implements PlaybackEngine, ExoPlayer.Listener {

    private DralatiaPlayerService service;
    private ExoPlayerController player;
    private Uri sourceUri;
    private long lastPosition;

    public ExoPlayerEngine(DralatiaPlayerService service){
        this.service = service;
    }

    @Override
    public void onPlayerStateChanged(int state) {
        Log.i("DralatiaExoPlayer", "onPlayerStateChanged "+state);
        // 4: ready, 5: ended; service state 3: already playing
        if(state == 4 && service.getPlayerState() != 3)
            service.onPlay();
        if(state == 5)
            service.onComplete();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e("DralatiaExoPlayer", "Playback failed", error);
        stop();
        service.retry();
    }

    @Override
    public void stop() {
        if (player != null) {
            // Stopping pauses through PlayerControl rather than stopping ExoPlayer, so the
            // controller is kept until release.
            player.getPlayerControl().pause();
        }
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
        lastPosition = player.getCurrentPosition();
    }

    @Override
    public void start() {
        if(sourceUri!=null)
            player.setPlayWhenReady(true);
    }

    @Override
    public void seekTo(int pos) {
        if (player != null)
            player.seekTo(pos);
    }

    @Override
    public int getDuration() {
        // ExoPlayer reports milliseconds as long; the cast to int holds durations up to about 24.8
        // days (2,147,483,647 ms).
        return player!=null?(int)player.getDuration():0;
    }

    @Override
    public int getCurrentPosition() {
        return player!=null?(int)player.getCurrentPosition():0;
    }

    @Override
    public int getBufferPercent() {
        return player!=null?player.getBufferedPercentage():0;
    }

    @Override
    public boolean isPlaying() {
        // Counts as playing only when ExoPlayer is ready (4) and set to play when ready; any other
        // state, such as ended (5), returns false.
        return player != null ? player.getPlaybackState() == 4 && player.getPlayWhenReady() : false;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setDataSource(String url) {
        sourceUri = Uri.parse(url);
        Log.i("DralatiaExoPlayer", "URL : " + url);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (player != null && surfaceHolder != null)
            player.setSurface(surfaceHolder.getSurface());
    }

    @Override
    public void preparePlayback() {
        if (sourceUri != null) {
            player = new ExoPlayerController(new ExoRendererBuilder(service, buildUserAgent(), sourceUri));
            // The listener is added before reset because reset builds the renderers and prepares
            // the player in the same call, and the state changes that follow must reach
            // onPlayerStateChanged. setPlayWhenReady(true) then lets ready state 4 start playback
            // and call service.onPlay.
            player.addListener(this);
            player.reset();
            player.setPlayWhenReady(true);
        }
    }

    private String buildUserAgent() {
        String versionName;
        try {
            String packageName = service.getPackageName();
            PackageInfo info = service.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup puts "?" in the user agent in place of the version name.
            versionName = "?";
        }
        return "ExoPlayerDemo/" + versionName + " ("
                + "Linux;Android " + Build.VERSION.RELEASE
                + ")"
                + " " + "ExoPlayerLib/" + "1.5.5";
    }

    @Override
    public void setMuted(boolean mute) {
        if (player != null)
            player.setMuted(mute);
    }
}
