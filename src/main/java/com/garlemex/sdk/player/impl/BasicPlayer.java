package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.network.live.LivePolicy;
import com.garlemex.sdk.network.live.LiveSessionListener;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.StreamLimitationException;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSender;

import java.security.InvalidParameterException;

/**
 * Player that use {@link Buffer}.
 */
public final class BasicPlayer extends AbstractPlayer {

    /**
     * Redirects out native callbacks to our player.
     */
    final class NativeListener implements NativePlayerListener {

        @Override
        public void onPositionChanged(final long pPosition) {
            // Clamp first so the progress notification and the playback check see the bounded
            // value; the elapsed delta also feeds the listening time.
            updatePosition(pPosition, true);
            notifyPlayerProgress(position);
            checkPlaybackState();
        }

        @Override
        public void onError(final Exception pException) {
            // Position is reset without adding listening time, so an error never counts as time
            // listened.
            updatePosition(0, false);
            notifyPlayerError(pException, position);
            // Stopping a released player would hit the released state's stop, so it is skipped.
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
            }

        }
    }

    /**
     * Redirects out buffer callbacks to our player.
     */
    final class BufferListener implements OnBufferErrorListener, OnBufferProgressListener, OnBufferStateChangeListener {

        @Override
        public void onBufferError(final Exception pException, final double pBufferProgress) {
            // Progress is stored before notifying so listeners get the clamped value held in
            // bufferProgress.
            setBufferProgress(pBufferProgress);
            notifyBufferError(pException, bufferProgress);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
            }

        }


        @Override
        public void onBufferProgress(final double pBufferProgress) {
            // The track length becomes known only once some data has arrived, so the native player
            // is updated only when progress is above zero.
            if (pBufferProgress > 0) {
                nativePlayer.setTrackLength(buffer.getBufferLength());
            }
            setBufferProgress(pBufferProgress);
            notifyBufferProgress(bufferProgress);
            checkPlaybackState();
        }

        @Override
        public void onBufferStateChange(final BufferState pBufferState, final double pBufferProgress) {
            setBufferProgress(pBufferProgress);
            notifyBufferStateChanged(pBufferState, bufferProgress);
            checkPlaybackState();
        }
    }

    /**
     * Redirects out live policy callbacks to our player.
     *
     */
    final class PlaybackLimitListener implements LiveSessionListener {

        @Override
        public void onStreamLimitation() {
            // A plain stream limitation only stops playback; the player stays usable for a later
            // init.
            notifyPlayerError(new StreamLimitationException(), position);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
            }
        }

        @Override
        public void onOAuthError() {
            // An authorization error is fatal: the player is stopped and then released, so it
            // cannot be reused.
            notifyPlayerError(new OAuthException(), position);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
                // Release must follow stop, since only the stopped state moves to the released
                // state.
                release();
            }
        }

        @Override
        public void onFatalStreamLimitation() {
            // Unlike onStreamLimitation, this limitation also releases the player.
            notifyPlayerError(new StreamLimitationException(), position);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
                release();
            }

        }
    }

    /**
     * Current position.
     */
    long position;

    /**
     * The buffer that manages downloading and reading operations.
     */
    Buffer buffer;

    /**
     * The current buffer progression.
     */
    double bufferProgress;

    /**
     * Current log record for listening tracker.
     */
    LogRecord listeningTracker;

    /**
     * Whether seek is allowed for the current stream.
     */
    boolean allowedToSeek;

    /**
     * The inner state of this player.
     */
    private BasicPlayerState state = new StoppedState(this);

    /**
     * The listener that redirects buffer callbacks.
     */
    final BufferListener bufferListener = new BufferListener();

    /**
     * The listener that redirects live policy callbacks.
     */
    private final LiveSessionListener limitationListener = new PlaybackLimitListener();

    /**
     * The primary key for the native player.
     */
    final String primaryKey;

    /**
     * The fallback key for the native player.
     */
    final String fallbackKey;

    /**
     * The native player.
     */
    NativePlayer nativePlayer;

    /**
     * The URL decoder for obtaining the proper streaming URL.
     */
    StreamService urlDecoder;

    /**
     * The buffer factory.
     */
    BufferManagerFactory bufferManagerFactory;

    /**
     * The header factory;
     */
    final HeaderFactory headerFactory;

    /**
     * The live policy.
     */
    LivePolicy livePolicy;

    /**
     * The log sender for listening times.
     */
    LogSender logSender;

    /**
     * Create the player.
     *
     * @param pNativePlayer the native player.
     * @param pUrlDecoder the URL decoder for obtaining the proper streaming URL.
     * @param pBufferManagerFactory the buffer manager factory.
     * @param pHeaderFactory the header factory.
     * @param pLimitationPolicy the live policy, required when a primary key is given.
     * @param pLogSender the log sender for listening times.
     * @param pPrimaryKey the primary key for the native player.
     * @param pFallbackKey the fallback key for the native player.
     */
    public BasicPlayer(final NativePlayer pNativePlayer, final StreamService pUrlDecoder,
            final BufferManagerFactory pBufferManagerFactory, final HeaderFactory pHeaderFactory,
            final LivePolicy pLimitationPolicy, final LogSender pLogSender,
            final String pPrimaryKey, final String pFallbackKey) {
        // Every collaborator except the live policy is required; the live policy is needed only
        // when a primary key is given.
        super();
        if (pNativePlayer == null) {
            throw new InvalidParameterException("BasicPlayer must have a non null nativePlayer.");
        }
        if (pUrlDecoder == null) {
            throw new InvalidParameterException("BasicPlayer must have a non null urlDecoder.");
        }
        if (pBufferManagerFactory == null) {
            throw new InvalidParameterException("BasicPlayer must have a non null bufferManagerFactory.");
        }
        if (pHeaderFactory == null) {
            throw new InvalidParameterException("BasicPlayer must have a non null headerFactory.");
        }
        // Without a primary key the policy is ignored and livePolicy stays null, so every use of
        // it must check for null.
        if (pLimitationPolicy == null && pPrimaryKey != null) {
            throw new InvalidParameterException("BasicPlayer must have a non null LivePolicy.");
        }
        if (pLogSender == null) {
            throw new InvalidParameterException("BasicPlayer must have a non null LogSender.");
        }

        primaryKey = pPrimaryKey;
        fallbackKey = pFallbackKey ;

        nativePlayer = pNativePlayer;
        // The native listener is registered before any state is entered, so native callbacks reach
        // this player from the start.
        nativePlayer.setNativePlayerListener(new NativeListener());

        urlDecoder = pUrlDecoder;
        bufferManagerFactory = pBufferManagerFactory;
        headerFactory = pHeaderFactory;

        if (pPrimaryKey != null) {
            livePolicy = pLimitationPolicy;
            livePolicy.addListener(limitationListener);
            livePolicy.startLive();
        }

        logSender = pLogSender;
        // The log sender runs for the whole life of the player and is shut down only on entering
        // the released state.
        logSender.start();

        // Init the state
        setState(new StartedState(this));
    }

    /**
     * Update the current position.
     *
     * @param pPosition the new current position.
     * @param pUpdateListeningTime {@code true} to update the listening log position
     */
    void updatePosition(final long pPosition, final boolean pUpdateListeningTime) {
        // The old position is kept so the listening time adds only the distance moved, after
        // clamping.
        final long oldPosition = position;

        position = pPosition;
        // The position is clamped to the range 0 to the track duration; a negative duration would
        // still end up above zero here, since the negative check runs first.
        if (position < 0) {
            position = 0;
        } else if (position  > getTrackDuration()) {
            position = getTrackDuration();
        }

        if (pUpdateListeningTime && listeningTracker != null) {
            // A backward move gives a negative delta and lowers the listening time.
            listeningTracker.addListeningTime(position - oldPosition);
            // Once more than 30000 ms have built up, the record is sent once and dropped, so each
            // track is reported at most once.
            if (listeningTracker.getListeningTime() > 30 * 1000) {
                // Send the record after 30 seconds of listening.
                logSender.enqueue(listeningTracker);
                listeningTracker = null;
            }
        }
    }

    /**
     * Set the inner state.
     *
     * @param pNewState the new state
     */
    void setState(final BasicPlayerState pNewState) {
        if (pNewState == null) {
            throw new IllegalStateException("The Player can't have a null state.");
        }
        // The state is stored before notifying and before onEnter, so an onEnter that calls
        // setState again leaves the newer state in place.
        state = pNewState;
        notifyStateChanged(state.getState(), position);
        state.onEnter();
    }

    /**
     * Handle an error, stopping the player.
     *
     * @param pException the error.
     */
    void handleError(final Exception pException) {
        // Stop runs before the error is reported, so listeners see the player already stopped.
        stop();
        notifyPlayerError(pException, position);
    }

    /**
     * Handle a network error, stopping the player.
     *
     * @param pException the exception.
     */
    void handleStopError(final Exception pException) {
        stop();
        notifyBufferError(pException, bufferProgress);
    }

    /**
     * Set the percentage of track buffered.
     *
     * @param pBufferProgress the buffer progress.
     */
    void setBufferProgress(final double pBufferProgress) {
        // Progress may only rise, except for a reset to zero; for example 40 followed by 30
        // throws, while 40 followed by 0 is accepted.
        if (pBufferProgress != 0 && pBufferProgress < bufferProgress) {
            throw new IllegalStateException("Buffer progress can't go backward.");
        }
        bufferProgress = pBufferProgress;
        // After the check the value is clamped to 0–100.
        if (bufferProgress < 0) {
            bufferProgress = 0;
        } else if (bufferProgress > 100) {
            bufferProgress = 100;
        }
    }

    /**
     * Check if the buffer is sufficient.
     *
     * @return {@code true} if the buffer is not too short.
     */
    final boolean hasEnoughBuffer() {
        // Read position as a percent of the track; for example 30000 ms of a 200000 ms track gives
        // 15.0.
        final double percentageRead = 100 * position / (double) getTrackDuration();
        boolean result = false;
        if (bufferProgress == 100) {
            // A fully buffered track has enough data until the read position reaches the end.
            result = percentageRead < 100;
        } else {
            // At least 6 percent of the track must be buffered ahead of the read position.
            result = bufferProgress - percentageRead >= 6.0;
        }

        return result;
    }

    /**
     * Check if we are not stopped and then check playback state.
     */
    final void checkPlaybackState() {

        // In these states buffer and position events must not cause a transition.
        final PlayerState playerState = state.getState();
        if (playerState == PlayerState.STOPPED
                || playerState == PlayerState.RELEASED
                || playerState == PlayerState.INITIALIZING) {
            return;
        }

        // Reaching the exact track duration counts as completion; a position of zero never does,
        // even when the duration is zero.
        if (position > 0 && position == getTrackDuration()) {
            try {
                // States that do not accept a transition throw IllegalStateException; the error
                // goes to listeners instead of the native callback thread.
                state.onPlaybackCompleted();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
            return;
        }

        if (!hasEnoughBuffer()) {
            try {
                state.onWaitingForData();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
            return;
        }

        try {
            state.onDataAvailable();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }


    @Override
    public PlayerState getPlayerState() {
        return state.getState();
    }


    @Override
    public long getPosition() {
        // This reads the live native position, not the clamped position field.
        return nativePlayer.getPosition();
    }


    @Override
    public long getTrackDuration() {
        return nativePlayer.getTrackDuration();
    }


    @Override
    public void init(final long pTrackId, final String pStreamKey) {
        try {
            // Every exception is caught here, not only IllegalStateException, because init in
            // InitializingState may fail in several ways.
            state.init(pTrackId, pStreamKey);
        } catch (Exception e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public boolean isAllowedToSeek() {
        return allowedToSeek;
    }


    @Override
    public void pause() {
        try {
            state.pause();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }


    @Override
    public void play() {
        try {
            state.play();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }


    @Override
    public void release() {
        try {
            state.release();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public void seek(final long pPosition) {
        // This loop runs at most once; every path returns, so it acts as an if on allowedToSeek.
        while (allowedToSeek) {
            final PlayerState playerState = getPlayerState();
            // Seeking is ignored until a track is loaded, and after stop or release.
            switch (playerState) {
                case STARTED:
                case INITIALIZING:
                case READY:
                case STOPPED:
                case RELEASED:
                    return;
                default:
            }
            long position = pPosition;


            if (position < 0) {
                position = 0;
            }

            // A target within 6 percent of the buffered end is pulled back; for example, with 50
            // percent buffered a seek to 48 percent lands on 44 percent.
            final double percentageSeeked = position * 100  / (double) getTrackDuration();
            if (percentageSeeked >= bufferProgress - 6.0) {
                if (bufferProgress == 100) {
                    // When the whole track is buffered, such a target jumps to the end instead.
                    position = getTrackDuration();
                } else {
                    // Clamp to the furthest position that still has enough buffered data.
                    position = (long) Math.floor(getTrackDuration() * (bufferProgress - 6.0) / 100);
                    // If less than 6 percent is buffered there is no safe target, so the seek is
                    // dropped.
                    if (position <= 0) {
                        return;
                    }
                }
            }

            // Listening time is not counted for a jump, and checkPlaybackState may complete the
            // track or wait for data at the new position.
            updatePosition(position, false);
            checkPlaybackState();
            notifyPlayerProgress(position);

            // The native player is paused around the seek; playback resumes only if it was playing
            // before and the new position has enough data.
            pause();
            nativePlayer.seek(position);
            if (playerState == PlayerState.PLAYING && hasEnoughBuffer()) {
                play();
            }
            return;
        }
    }

    @Override
    public void setPlayerProgressInterval(final long pIntervalMs) {
        nativePlayer.setPlayerProgressInterval(pIntervalMs);
    }

    @Override
    public boolean setStereoVolume(final float pLeftVolme, final float pRightVolume) {
        // A missing native player reports failure instead of throwing.
        return nativePlayer == null ? false : nativePlayer.setStereoVolume(pLeftVolme, pRightVolume);
    }

    @Override
    public void stop() {
        try {
            state.stop();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

}
