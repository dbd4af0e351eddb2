/*
 * Adapts the platform MediaPlayer to PlaybackEngine by subclassing it, so start, seekTo,
 * getDuration, getCurrentPosition, isPlaying, setDisplay and release come straight from
 * MediaPlayer. The player registers itself as its own listener. preparePlayback starts an
 * asynchronous prepare, and onPrepared then starts playback and tells the service. Completion and
 * errors are forwarded to the service, and buffering progress is cached for getBufferPercent.
 * Calls run setDataSource, then preparePlayback; stop resets the player so that order can run
 * again.
 */
package com.dralatia.player.playback;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.dralatia.player.DralatiaPlayerService;

import java.io.IOException;

public final class AndroidMediaPlayer extends MediaPlayer
    implements PlaybackEngine,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    private final DralatiaPlayerService service;
    private int bufferPercent;

    public AndroidMediaPlayer(DralatiaPlayerService service){
        super();
        this.service = service;
        // The partial wake lock keeps the CPU running while playing with the screen off; the
        // platform requires the WAKE_LOCK permission for this call.
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setOnBufferingUpdateListener(this);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnSeekCompleteListener(this);
        setWakeMode(this.service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Runs once the prepareAsync call from preparePlayback finishes, so playback begins
        // without a separate start call.
        mediaPlayer.start();
        service.onPlay();
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    /**
     * Reset returns the player to the idle state so a new data source can be set, also when stop
     * is invalid in the current state; an IllegalStateException is only logged.
     */
    public final void stop(){
        try {
            super.stop();
        }catch(IllegalStateException ise) {ise.printStackTrace();}
        try {
            super.reset();
        }catch(IllegalStateException ise) {ise.printStackTrace();}
    }

    public final void pause(){
        try {
            // Pausing in a state where pause is not allowed, such as before preparation, only
            // prints the exception instead of throwing to the caller.
            super.pause();
        }catch(IllegalStateException ise) {ise.printStackTrace();}
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        service.onComplete();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        String errorWhat = "Unknown";
        switch (what) {
            case MEDIA_ERROR_SERVER_DIED: {
                errorWhat = "Server died";
                break;
            }
            case MEDIA_ERROR_UNKNOWN:
            default:
                break;
        }
        String errorExtra = "Unknown";
        switch (extra) {
            case MEDIA_ERROR_MALFORMED: {
                errorExtra = "Malformed";
                break;
            }
            case MEDIA_ERROR_TIMED_OUT: {
                errorExtra = "Timeout";
                break;
            }
            case MEDIA_ERROR_UNSUPPORTED: {
                errorExtra = "Unsupported";
                break;
            }
        }
        Log.e("AudioPlayer", "error mediaplayer " + errorWhat + ":" + errorExtra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; recovery is left to the service's retry.
        service.retry();
        return true;

    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public final int getBufferPercent(){
        return bufferPercent;
    }

    @Override
    public final void preparePlayback(){
        prepareAsync();
    }

    @Override
    public final void setDataSource(String url) throws IOException {
        super.setDataSource(url);
    }

    @Override
    public final void setMuted(boolean mute){

    }
}
