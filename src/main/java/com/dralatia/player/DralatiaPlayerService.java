package com.dralatia.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dralatia.MainActivity;
import com.dralatia.MediaControlReceiver;
import com.dralatia.R;
import com.dralatia.model.track.Track;
import com.dralatia.player.playback.PlaybackEngine;
import com.dralatia.player.source.CustomSourcePlayer;
import com.dralatia.player.source.DailymotionLegacyPlayer;
import com.dralatia.player.source.DailymotionPlayer;
import com.dralatia.player.source.DeezerPlayer;
import com.dralatia.player.source.JamendoPlayer;
import com.dralatia.player.source.SoundcloudPlayer;
import com.dralatia.player.source.SourcePlayer;
import com.dralatia.player.source.WebradioPlayer;
import com.dralatia.player.source.YoutubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Handles playback for the passed Tracks. Allows other components to handle the service via binding.
 * Broadcasts PlaybackUpdate-messages
 */
public class DralatiaPlayerService extends Service implements SourcePlayer {

    /**
     * Tag to player kind; "gs" (1) has no case in createPlayer, so such tracks get no player and
     * are skipped.
     */
    private static final Map sourceTypes = Collections.unmodifiableMap(new HashMap() {{
        put("gs", 1);
        put("yt", 2); // youtube
        put("dz", 3); // deezer
        put("sc", 4); // soundcloud
        put("jam", 5); // jamendo
        put("stream", 6); // streaming custom url
        put("dm", 7); // dailymotion
        put("webradio", 8); // webradio
        put("vimeo", 9); // vimeo
    }});

    private WifiManager.WifiLock wifiLock;

    private AudioManager audioManager;
    private TelephonyManager telephonyManager;

    private String currentUrl;

    boolean pausedByPhone = false;

    private final Random random = new Random();
    private SurfaceHolder surfaceHolder = null;

    private String pendingUrl = null;

    /**
     * States used here: 0 stopped, 1 preparing, 3 playing, 4 paused, 5 completed; -1 also counts
     * as not playable.
     */
    protected int playerState = 0;

    protected int previousState = 0;

    /**
     * Starts at 1; switchUrl raises it before each re-prepare and stop or a null handler resets it
     * to 1.
     */
    protected int retryCount = 1;

    /**
     * -1 means no call state seen yet, so the first IDLE report never triggers a resume.
     */
    int lastPhoneState = -1;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {

            Log.d("DralatiaPlayerService", "phoneStateListener " + state);
            // Repeated reports of the same state are ignored so one ring pauses once.
            if (lastPhoneState != state) {
                if (state == TelephonyManager.CALL_STATE_RINGING &&
                        playerState == 3) {
                    pausedByPhone = true;
                    pause();

                } else if (pausedByPhone && lastPhoneState != -1 && state == TelephonyManager.CALL_STATE_IDLE) {
                    play();

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && playerState == 3) {
                    pausedByPhone = true;
                    pause();
                }

                lastPhoneState = state;
            }
        }
    };

    protected int trackPosition = -1;

    /**
     * Holds Track objects; indexes into it are what trackPosition and shuffleHistory store.
     */
    protected final ArrayList queue = new ArrayList();
    /**
     * Queue indexes already played in shuffle mode, in play order; the last entry is the current
     * track.
     */
    protected final ArrayList shuffleHistory = new ArrayList();

    protected boolean shuffleEnabled = false;

    /**
     * 0 off, 2 repeat all; no other value is set here.
     */
    protected int repeatMode = 0;

    protected Track currentTrack = null;

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private SourcePlayer currentPlayer = null;

    /**
     * The first track of a run of skipped tracks, so the run stops when it comes back to it.
     */
    private Track skipStart = null;

    private final IBinder binder = new ServiceBinder(this);

    private final BroadcastReceiver remoteControlReceiver = new RemoteControlReceiver(this);

    protected ProgressUpdater progressUpdater;

    protected PlaybackEngine player;

    /**
     * Handles media button broadcasts from headsets and remote controls
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {

        final DralatiaPlayerService service;

        public RemoteControlReceiver(DralatiaPlayerService service) {
            super();

            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("ReceiverRemote", "MEDIA !");
            if ("com.dralatia.ACTION_MEDIA_BUTTON".equals(intent.getAction())) {

                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Assumes the intent carries a key event; a missing extra throws here.
                int action = event.getAction();
                int keycode = event.getKeyCode();
                Log.d("ReceiverRemote", String.valueOf(keycode));

                // Key-up events are ignored so each press acts once.
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            // Null resumes when paused, otherwise starts the current track unless
                            // it plays.
                            service.playTrackAt(null);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            service.pausePlayback();
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (service.getPlayerState() == 3) {
                                service.pause();
                            } else {
                                service.play();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            service.stop();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            service.playNext();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            service.playPrevious();
                            break;
                    }

                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {

            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName mediaButtonReceiver = new ComponentName(this, MediaControlReceiver.class);
        // Registered on every start command; onDestroy unregisters once.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        final IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.dralatia.ACTION_MEDIA_BUTTON");
        // High priority so this receiver sees the button broadcast before lower-priority ones.
        receiverFilter.setPriority(1000);
        registerReceiver(remoteControlReceiver, receiverFilter);

        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Sends a message to broadcast-receivers that the current queue has changed
     */
    private void notifyQueueChanged() {

        final Intent queueIntent = new Intent("queueChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(queueIntent);
    }

    /**
     * Sends a message to broadcast-receivers that the current track has changed
     */
    private void broadcastTrackChanged() {

        if (currentTrack != null) {

            final Intent new_intent = new Intent("trackChanged");
            new_intent.putExtra("track", currentTrack);
            new_intent.putExtra("trackPosition", trackPosition);

            LocalBroadcastManager.getInstance(this).sendBroadcast(new_intent);
        }
    }

    /**
     * Loads a track at a certain position in the current queue
     *
     * @param trackPosition position in the queue, or null to resume or start the current track
     */
    public final void playTrackAt(Integer trackPosition) {

        if (trackPosition != null) {
            try {
                // An out-of-range position is logged and nothing else changes.
                loadTrack((Track) queue.get(trackPosition));
            } catch (final IndexOutOfBoundsException e) {
                Log.e("DralatiaPlayerService", e.getMessage());
            }
        } else {
            loadTrack(null);
        }
    }

    /**
     * Loads a passed Track into the player
     *
     * @param track the Track to be loaded
     */
    @Override
    public final void loadTrack(Track track) {

        Log.d("DralatiaPlayerService", "Call playTrack");
        if (track != null) {
            Log.d("DralatiaPlayerService", "-- track != null");
            // Stopping first clears currentPlayer, so createPlayer builds a fresh player for the
            // new tag.
            stop();
            this.currentTrack = track;
            // indexOf uses Track equality, so with duplicates in the queue the first match becomes
            // the position.
            this.trackPosition = this.queue.indexOf(currentTrack);

            this.currentPlayer = createPlayer();
            if (progressUpdater != null) {
                progressUpdater.stopThread();
            }
            if (this.currentPlayer != null) {
                if (wifiLock == null) {
                    final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mywifilock");
                    // Not reference counted, so one release frees it however many times loadTrack
                    // acquired it.
                    wifiLock.setReferenceCounted(false);
                }

                wifiLock.acquire();

                this.currentPlayer.loadTrack(currentTrack);

                currentTrack.setPlaying(true);

                broadcastTrackChanged();

                final Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                notificationIntent.putExtra("action", "player");
                final PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                builder.setSmallIcon(R.drawable.ic_stat_cogimixlogo_white_1024)
                        .setContentTitle(currentTrack.toString())
                        .setContentIntent(pIntent)
                        .setContentText(getString(R.string.no_playing_label))
                        .setLargeIcon(imageLoader.loadImageSync(currentTrack.getThumbnails()));

                // Foreground keeps the service alive while playing; stop() removes the
                // notification.
                startForeground(10, builder.getNotification());
            } else {
                // No player for this tag, so the track is skipped; a queue of unplayable tracks
                // ends in resetPlayback, with repeat-all once the skipping comes back to its start.
                if (track == skipStart) {
                    this.resetPlayback();
                } else {
                    if (skipStart == null) {
                        skipStart = track;
                    }
                    this.playNext();
                }
                skipStart = null;
            }
        } else {
            // Null with a paused player resumes and a playing one goes on; otherwise the current
            // queued track starts, or the first when there is none; an empty queue does nothing.
            if (this.playerState == 4) {
                Log.d("DralatiaPlayerService", "---- resume");
                play();
            } else if (this.playerState != 3) {
                try {
                    loadTrack((Track) this.queue.get(
                            this.trackPosition > 0 && this.trackPosition < this.queue.size() ? this.trackPosition : 0));
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Plays a Track where the Url has been handled by the responsible SourcePlayer class already
     * @param url
     */
    public final void playUrl(String url) {

        // stopPlayer also clears currentPlayer when an engine existed, so the next line can only
        // use a player reached through loadTrack with no engine yet.
        stopPlayer();

        if (url != null) {


            setPlayerState(1);

            broadcastPlayerUpdate(0,0,0);

            // The source player chooses the engine for this attempt; null means it has no more
            // options and the track is skipped.
            player = currentPlayer.createHandler(retryCount);

            if (player == null) {
                retryCount = 1;
                playNext();
            } else {

                // Video is attached only to a valid surface; setDisplay attaches a later one.
                if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                    player.setDisplay(surfaceHolder);
                }

                try {

                    player.setDataSource(url);
                    player.preparePlayback();
                } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException e) {

                    Log.e("DralatiaPlayerService", "" + e.getMessage());
                    // As an engine error: the next engine, or the next track when none is left.
                    retry();
                }
            }
        }
    }

    /**
     * Prepares Audio playback for a given Url
     * @param url
     */
    private void prepareUrl(String url) {
        Log.i("DralatiaPlayerService", "prepareAudioPlayer : " + url);

        currentUrl = url;
        // Unlike playUrl, currentPlayer is not cleared first, so switchUrl can reuse it.
        player = currentPlayer.createHandler(retryCount);

        if (player == null) {
            retryCount = 1;
            playNext();

        } else {
            try {
                setPlayerState(1);

                broadcastPlayerUpdate(0,0,0);

                player.setDataSource(url);
                player.preparePlayback();
            } catch (IllegalArgumentException | IOException | IllegalStateException | SecurityException e) {
                e.printStackTrace();
                retry();
            }
        }
    }

    /**
     * Releases the playback engine and prepares the given Url
     * @param url
     */
    public final void replaceAndPlay(String url) {

        stopPlayer();

        prepareUrl(url);
    }

    /**
     * Switches the Url: counts a retry and releases the playback engine,
     * but keeps the current SourcePlayer
     *
     * @param url
     */
    public final void switchUrl(String url) {

        if (url != null) {
            // Counted before re-preparing so createHandler sees the next attempt number.
            retryCount++;

            if (progressUpdater != null) {
                progressUpdater.stopThread();
            }

            if (player != null) {
                try {
                    player.stop();
                } catch (final IllegalStateException e) {
                }

                try {
                    player.release();
                } catch (Exception e) {
                }
                player = null;
            }

            prepareUrl(url);
        }
    }

    /**
     * Starts playback through the current SourcePlayer
     */
    @Override
    public final void play() {

        if (currentTrack != null && currentPlayer != null) {
            try {
                currentPlayer.play();
            } catch (Exception p) {
                broadcastPlayerUpdate(0,0,0);
            }
        }
    }

    /**
     * Resumes Playback by resuming the PlaybackEngine
     */
    public final void resumePlayback() {

        Log.i("DralatiaPlayerService", "Resume playback");

        if (playerState == 4) {
            // Only acts from paused state; player is assumed non-null whenever state is 4.
            player.start();
            pausedByPhone = false;
            setPlayerState(3);
        }
    }

    /**
     * Releases the playback engine
     */
    public final void stopPlayer() {

        if (progressUpdater != null) {
            progressUpdater.stopThread();
        }

        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
            // currentPlayer is cleared only when an engine existed.
            currentPlayer = null;
        }
    }

    /**
     * Gets the next Track and passes it to loadTrack()
     */
    public final void playNext() {

        Track nextTrack = getNextTrack();
        if (nextTrack != null) {
            // The chosen index is recorded so getNextTrack won't pick it again this round.
            if (this.shuffleEnabled == true) {
                Log.d("DralatiaPlayerService", "excludeTrackShuffle");
                final int idx = this.queue.indexOf(nextTrack);
                Log.d("DralatiaPlayerService", "track idx : " + idx);
                this.shuffleHistory.add(idx);
            }

            loadTrack(nextTrack);
        } else {
            // End of queue without repeat: release the lock and stop.
            this.resetPlayback();
        }
    }

    /**
     * Gets the previous Track and passes it to loadTrack()
     * When Shuffle is on, it uses the shuffleHistory to get a list of previous elements so it won't
     * select a random element
     */
    public final void playPrevious() {

        Log.d("DralatiaPlayer", "prev");
        if (this.queue.size() > 1 && this.trackPosition != -1) {
            try {
                Track previous = null;
                // Shuffle history steps back through play order: take the second-to-last entry,
                // then drop the current one.
                if (this.shuffleEnabled && this.shuffleHistory.size() > 1) {

                    previous =
                            (Track) this.queue.get((Integer) this.shuffleHistory.get(this.shuffleHistory.size() - 2));
                    this.shuffleHistory.remove(this.shuffleHistory.size() - 1);
                } else {

                    // At position 0 this throws, which resets playback.
                    previous = (Track) this.queue.get(this.trackPosition - 1);
                }
                this.loadTrack(previous);
            } catch (IndexOutOfBoundsException e) {

                this.trackPosition = -1;
                this.resetPlayback();
            }
        }
    }

    /**
     * Releases the wifi lock and stops playback
     */
    private void resetPlayback() {
        this.releaseWifiLock();

        this.stop();
    }

    @Override
    public final void reload() {
    }

    /**
     * Resets the AudioPlayer instance and broadcasts an update
     */
    @Override
    public final void stop() {

        if (currentTrack != null) {
            currentTrack.setPlaying(false);
        }

        if (progressUpdater != null) {
            progressUpdater.stopThread();
        }

        if (currentPlayer != null) {
            currentPlayer.stop();
        }

        // A new track begins its handler choice from the first attempt.
        this.retryCount = 1;
        this.currentUrl = null;
        this.setPlayerState(0);
        this.currentPlayer = null;

        this.broadcastPlayerUpdate(0,0,0);
        stopForeground(true);
    }

    /**
     * Chooses the Player-Type according to the Track-Tag
     * @return the player object
     */
    private SourcePlayer createPlayer() {

        if (currentPlayer == null && currentTrack != null && currentTrack.getTag() != null) {
            try {
                // An unknown tag gives null, the unboxing throws, and the catch leaves no player.
                switch ((Integer) sourceTypes.get(currentTrack.getTag())) {
                    case 2:
                        currentPlayer = new YoutubePlayer(this);
                        break;
                    case 3:
                        currentPlayer = new DeezerPlayer(this);
                        break;
                    case 4:
                        currentPlayer = new SoundcloudPlayer(this);
                        break;
                    case 5:
                        currentPlayer = new JamendoPlayer(this);
                        break;
                    case 6:
                        currentPlayer = new CustomSourcePlayer(this);
                        break;
                    case 7:
                        currentPlayer = new DailymotionPlayer(this);
                        break;
                    case 8:
                        currentPlayer = new WebradioPlayer(this);
                        break;
                    case 9:
                        currentPlayer = new DailymotionLegacyPlayer(this);
                        break;
                }
            } catch (Exception e) {
                currentPlayer = null;
            }
        }

        return currentPlayer;
    }

    /**
     * Adds a Track to the queue
     *
     * @param newTrack the Track to add
     */
    public final void addTrack(Track newTrack) {
        // notifyQueueChanged runs once per track when called from addAllTracks.
        queue.add(queue.size(), newTrack);
        notifyQueueChanged();
    }

    /**
     * Inserts a track after the current one without starting it
     *
     * @param track the track information
     */
    public final void appendTrack(Track track) {

        insertTrack(track, false);
    }

    /**
     * Adds copies of all given Tracks to the end of the queue
     *
     * @param localData
     */
    public final void addAllTracks(ArrayList localData) {

        Iterator iter = localData.iterator();

        while (iter.hasNext()) {
            Track track = (Track) iter.next();
            // Clones so the same Track object is never in the queue twice and per-item playing
            // flags stay separate.
            this.addTrack((Track) track.clone());
        }
    }

    /**
     * Inserts copies of the given Tracks after the current track
     *
     * @param currentTracks
     */
    public final void insertTracks(ArrayList currentTracks) {

        int idx = this.queue.size();

        // Insert just after the current track; with none, append at the end.
        if (this.trackPosition != -1 && this.trackPosition + 1 <= idx) {
            idx = this.trackPosition + 1;
        }

        if (currentTracks != null && !currentTracks.isEmpty()) {

            shiftShuffleHistory(idx, currentTracks.size());
            final Iterator iter = currentTracks.iterator();

            while (iter.hasNext()) {

                final Track track = (Track) iter.next();
                // idx advances so the given order is kept after the current track.
                queue.add(idx, track.clone());
                idx++;
            }

            notifyQueueChanged();
        }
    }

    /**
     * Inserts a track to the queue after the current track
     *
     * @param track the track information
     * @param playNow true to start playing the track right away
     */
    public final void insertTrack(Track track, boolean playNow) {

        int currentSize = this.queue.size();
        int idx;

        // Falls back to appending when there is no current track or the slot would be past the
        // end.
        if (this.trackPosition == -1 || this.trackPosition + 1 < 0 || this.trackPosition + 1 > currentSize) {
            idx = this.queue.size();
        } else {
            idx = this.trackPosition + 1;
        }

        this.queue.add(idx, track);
        shiftShuffleHistory(idx, 1);
        Toast.makeText(this, getString(R.string.track_name_added_label, track.toString()), Toast.LENGTH_SHORT).show();

        notifyQueueChanged();

        // The first track added to an empty queue starts at once.
        if (playNow || currentSize == 0) {

            this.loadTrack(track);
        }
    }

    /**
     * Moves the played shuffle indexes from the given one on by the given count, as the queue
     * indexes move when tracks are inserted or removed there.
     */
    private void shiftShuffleHistory(int from, int count) {

        for (int i = 0; i < this.shuffleHistory.size(); i++) {
            if ((Integer) this.shuffleHistory.get(i) >= from) {
                this.shuffleHistory.set(i, (Integer) this.shuffleHistory.get(i) + count);
            }
        }
    }

    /**
     * Clears the queue
     */
    public final void clearQueue() {

        this.resetPlayback();
        this.queue.clear();

        if (this.shuffleEnabled) {

            this.shuffleHistory.clear();
        }

        notifyQueueChanged();
    }

    /**
     * Removes a track from the current queue
     *
     * @param trackPosition position of the track to remove
     */
    public final void removeTrack(int trackPosition) {

        try {
            // Advances before removal, while trackPosition still matches the queue.
            if (this.trackPosition == trackPosition) {
                this.playNext();
            }
            if (this.shuffleEnabled) {
                // Removes the value, not the index, through Integer.valueOf; only after playNext,
                // so shuffle cannot pick the track being removed.
                this.shuffleHistory.remove(Integer.valueOf(trackPosition));
            }
            // Indexes after the removed track shift down by one, and trackPosition and the
            // shuffle history with them.
            this.queue.remove(trackPosition);
            if (this.trackPosition > trackPosition) {
                this.trackPosition--;
            }
            shiftShuffleHistory(trackPosition + 1, -1);

            notifyQueueChanged();
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Moves a track at position x in the queue to position y
     *
     * @param from
     * @param to
     */
    public final void moveTrack(int from, int to) {

        try {
            Log.d("DralatiaPlayerService", this.queue.toString());
            final Track track = (Track) this.queue.get(from);
            // Removes by equality, so an equal track earlier in the queue would be removed
            // instead.
            this.queue.remove(track);
            this.queue.add(to, track);
            Log.d("DralatiaPlayerService", this.queue.toString());

            if (this.shuffleEnabled) {
                // Played indexes move with the queue as trackPosition does below; a track not
                // played yet has no entry.
                for (int i = 0; i < shuffleHistory.size(); i++) {
                    int h = (Integer) shuffleHistory.get(i);
                    if (h == from) {
                        h = to;
                    } else if (from < to && h > from && h <= to) {
                        h--;
                    } else if (from > to && h >= to && h < from) {
                        h++;
                    }
                    shuffleHistory.set(i, h);
                }
            }

            if (this.trackPosition == from) {
                this.trackPosition = to;
            } else {
                // Example: moving 1 to 4 with current at 3 shifts current down to 2.
                if (from < to && this.trackPosition > from && this.trackPosition <= to) {
                    this.trackPosition--;
                }

                // Example: moving 4 to 1 with current at 2 shifts current up to 3.
                if (from > to && this.trackPosition >= to && this.trackPosition < from) {
                    this.trackPosition++;
                }
            }

            notifyQueueChanged();
        } catch (IndexOutOfBoundsException e) {
            Log.e("DralatiaPlayerService", e.getMessage());
        }
    }

    /**
     * Seeks to an integer position in the player
     *
     * @param pos target position
     */
    public final void seekTo(int pos) {

        if (isPlayable()) {
            player.seekTo(pos);
        }
    }

    /**
     * Bunch of getters and setters
     */

    public final ArrayList getQueue() {

        return queue;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A binding MainActivity gets the current track at once.
        if (intent.getStringExtra("activity") != null && intent.getStringExtra("activity").equals("MainActivity")) {
            broadcastTrackChanged();
        }

        return binder;
    }

    public final void sendTrackInfo() {
        broadcastTrackChanged();
    }
    
    public final int getPlayerState() {

        return this.playerState;
    }

    public final void setPlayerState(int state) {

        this.playerState = state;

        final Intent newIntent = new Intent("playerStatus");
        newIntent.putExtra("currentState", playerState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
    }

    /**
     * Sends a broadcast message with new playback-informationn
     */
    public final void broadcastPlayerUpdate(int time, int buffer, int duration) {

        Intent new_intent = new Intent("playerUpdate");

        new_intent.putExtra("currentTime", time);
        new_intent.putExtra("bufferProgress", buffer);
        new_intent.putExtra("duration", duration);
        new_intent.putExtra("currentState", playerState);
        new_intent.putExtra("repeatState", repeatMode);
        new_intent.putExtra("shuffleEnabled", shuffleEnabled);

        LocalBroadcastManager.getInstance(DralatiaPlayerService.this).sendBroadcast(new_intent);
    }

    /**
     * Sets the surface holder for MediaPlayer to allow for video playback
     * @param holder the surface to render video on
     */
    public final void setDisplay(SurfaceHolder holder) {

        this.surfaceHolder = holder;

        if (player != null) {

            player.setDisplay(this.surfaceHolder);
        }
    }


    /**
     * Pauses playback after checking for a track
     */
    @Override
    public final void pause() {
        if (currentTrack != null) {
            this.releaseWifiLock();
            if (currentPlayer != null) {
                try {
                    currentPlayer.pause();
                } catch (Exception p) {
                    broadcastPlayerUpdate(0,0,0);
                }
            }
        }
    }

    /**
     * Pauses the Playback Engine directly after checking that it is playable
     */
    public final void pausePlayback() {

        if (isPlayable()) {

            player.pause();
            setPlayerState(4);
        }
    }

    private boolean isPlayable() {

        // Only states other than -1, 0, 1 and 4 allow seeking or pausing, chiefly 3.
        return player != null && playerState != -1 && playerState != 0 && playerState != 1 && playerState != 4;
    }

    @Override
    public final void onPlay() {

        this.setPlayerState(3);
        // A new updater each play; an earlier one is stopped beforehand by stop or loadTrack.
        progressUpdater = new ProgressUpdater(this);
        progressUpdater.start();

        if (this.currentPlayer != null) {

            this.currentPlayer.onPlay();
        }
    }

    @Override
    public final void onComplete() {

        this.setPlayerState(5);

        if (this.progressUpdater != null) {
            this.progressUpdater.stopThread();
        }
        if (this.currentPlayer != null) {

            this.currentPlayer.onComplete();
        }
        this.playNext();
    }

    @Override
    public final PlaybackEngine createHandler(int attempt) {

        // Returns the engine as is, so retries here mean nothing.
        return this.player;
    }

    /**
     * Pauses the Thread that broadcasts playback progress
     */
    public final void pauseCursor() {

        if (progressUpdater != null) {
            // The thread blocks after its next update until restore wakes it.
            progressUpdater.paused = true;
        }
    }

    public final void retry() {

        // retryCount is left as it is; the count only grows in switchUrl.
        if (currentPlayer != null) {
            Log.i("DralatiaPlayerService", "RETRY attempt : " + retryCount);
            this.currentPlayer.reload();
        }
    }

    public final void restore() {

        Log.d("DralatiaPlayerService", "onResume");
        if (this.progressUpdater != null) {
            if (this.progressUpdater.paused) {
                this.progressUpdater.wakeUp();
            } else {
                // A ProgressUpdater thread can be started once, so a running or ended one is
                // stopped and a new one started.
                this.progressUpdater.stopThread();
                this.progressUpdater = new ProgressUpdater(this);
                this.progressUpdater.start();
            }
        } else {
            this.progressUpdater = new ProgressUpdater(this);
            this.progressUpdater.start();
        }

        this.setPlayerState(3);
    }

    /**
     * Picks the next track, honoring shuffle and repeat-all
     */
    private Track getNextTrack() {

        Log.d("DralatiaPlayerService", "getNextSong");
        Track next = null;
        // Requires at least two tracks and a current one; otherwise null, which ends playback.
        if (queue != null && queue.size() > 1 && trackPosition != -1) {
            try {
                if (shuffleEnabled) {
                    Log.d("DralatiaPlayerService", "Shuffle is enabled, get random position");
                    int idx = -1;
                    ArrayList shuffleTracks = new ArrayList();

                    Iterator iterShuffled = shuffleHistory.iterator();

                    while (iterShuffled.hasNext()) {
                        shuffleTracks.add(iterShuffled.next());
                    }
                    // Sorted played indexes let a random rank among unplayed ones be mapped to a
                    // queue index.
                    Collections.sort(shuffleTracks);

                    int unplayedCount = queue.size() - shuffleTracks.size();

                    if (unplayedCount > 0) {
                        // Example: queue 5, played {1,3}: unplayedCount is 3; a draw of 1 passes 1 (to 2)
                        // and stops at 3, giving index 2.
                        idx = random.nextInt(unplayedCount);

                        Iterator i = shuffleTracks.iterator();
                        while (i.hasNext()) {
                            if (idx < (Integer) i.next()) {
                                break;
                            } else {
                                idx++;
                            }
                        }
                    }

                    // With every track played, idx stays -1 and get throws, leading to the repeat
                    // handling below.
                    next = (Track) queue.get(idx);
                } else {
                    // Past the last track this throws the same way.
                    next = (Track) queue.get(trackPosition + 1);
                }
            } catch (IndexOutOfBoundsException e) {

                // Repeat-all restarts from the first track and forgets shuffle history; without
                // repeat, null stops playback.
                if (repeatMode == 2) {
                    shuffleHistory.clear();
                    next = (Track) queue.get(0);
                } else if (shuffleEnabled) {
                    shuffleHistory.clear();
                }
            }
        }

        return next;
    }

    /**
     * Repeat and Shuffle controls
     */

    public final void setRepeatOff() {

        this.repeatMode = 0;
    }

    public final void setRepeatAll() {

        this.repeatMode = 2;
    }

    public final void enableShuffle() {

        this.shuffleEnabled = true;
        Log.d("DralatiaPlayerService", "Enable shuffle mode");
        if (this.trackPosition != -1) {

            // The current track counts as played so shuffle won't pick it next.
            this.shuffleHistory.add(trackPosition);
        }
    }

    public final void disableShuffle() {

        this.shuffleEnabled = false;
        this.shuffleHistory.clear();
    }

    /**
     * Release wifi lock to enable device to sleep in peace when nothing is playing
     */
    private void releaseWifiLock() {

        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * Releases AudioManager and kills Thread
     */
    @Override
    public void onDestroy() {

        if (this.progressUpdater != null) {
            this.progressUpdater.stopThread();
        }

        resetPlayback();

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (audioManager != null) {
            ComponentName mediaButtonReceiver = new ComponentName(this, MediaControlReceiver.class);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        if (remoteControlReceiver != null) {
            try {
                unregisterReceiver(remoteControlReceiver);
            } catch (Exception p) {
            }
        }

        super.onDestroy();
    }

    public final void setMuted(boolean muted) {

        if (player != null) {

            player.setMuted(muted);
        }
    }
}
