package com.garlemex.sdk.network.live.impl;

import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.live.LiveListener;
import com.garlemex.sdk.network.live.LiveMessageParser;
import com.garlemex.sdk.network.live.LivePolicy;
import com.garlemex.sdk.network.live.LiveSessionListener;
import com.garlemex.sdk.network.live.model.LimitationMessage;
import com.garlemex.sdk.network.live.model.LiveErrorType;
import com.garlemex.sdk.network.live.model.LiveException;
import com.garlemex.sdk.network.live.model.LiveMessage;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live session handling the interactions with live features for the current user.
 */

public final class LiveSession implements LivePolicy {
    /**
     * Collection of live session listeners, notified of live session events.
     */
    private final List listeners = new ArrayList();
    /**
     * Deezer account of the user.
     */
    private final DeezerConnect connect;
    /**
     * The live manager allow the session to communicate with the Deezer Live Server.
     */
    WsLiveManager liveManager;

    /**
     * The user id is needed for the communication with the Deezer Live Server.
     */
    long userId = -1;
    /**
     * Flag that knows if the user have asked to stop all listeners.
     */
    boolean stopped;
    /**
     * Timestamps of the last reported plays, used as unique ids of the sent messages.
     */
    final long[] recentTimestamps = new long[5];
    /**
     * Index to use in the list of timestamps.
     */
    int index;
    /**
     * Object used to make the background thread wait for the userID.
     */
    final Object lock = new Object();

    /**
     * User request listener to get the user ID needed for the subscription.
     */
    private final JsonRequestListener userRequestListener = new JsonRequestListener() {
        // The user id stays -1 on failure, so any thread blocked in waitForUserId keeps waiting.
        @Override
        public void onException(final Exception exception, final Object requestId) {
            notifyReconnect();
            stop();
        }

        @Override
        public void onUnparsedResult(final String requestResponse, final Object requestId) {
            notifyReconnect();
            stop();
        }

        @Override
        public void onResult(final Object result, final Object requestId) {
            if (result instanceof User) {
                // The manager is built before waiters are woken, so code that passes waitForUserId
                // finds it set.
                LiveSession.this.userId = ((User) result).getId();
                LiveSession.this.liveManager = new WsLiveManager(
                        LiveSession.this.connect.getAccessToken(), LiveSession.this.userId);

                synchronized (LiveSession.this.lock) {
                    LiveSession.this.lock.notifyAll();
                }
            }
        }
    };

	/**
     * Listener for socket messages handling.
     */
    final LiveListener liveListener = new LiveListener() {
        @Override
        public void onMessage(final LiveMessage message) {
            if (message instanceof LimitationMessage) {
                // A uniq id that matches one of the recent timestamps is this session's own report
                // echoed back. Only plays from elsewhere notify the listeners.
                final long uniqId = ((LimitationMessage) message).getUniqId();
                boolean notRecent = true;
                for (long timestamp : recentTimestamps) {
                    if (timestamp == uniqId) {
                        notRecent = false;
                        break;
                    }
                }
                if (notRecent) {
                    notifyStarted();
                }
            }
        }

        @Override
        public void onError(final LiveException ex) {
            // Auth errors always notify the listeners. Connection loss notifies them only if
            // stop() has not been called.
            if (ex.getType() == LiveErrorType.ERROR_NEED_API_AUTH) {
                notifyStopped();
            } else if (ex.getType() == LiveErrorType.CONNECTION_LOST && !stopped) {
                notifyReconnect();
            }
        }
    };

    public LiveSession(final DeezerConnect newConnect) {
        super();
        this.connect = newConnect;

        // Starts the asynchronous current-user request. Every live operation blocks until it sets
        // userId.
        new AsyncDeezerTask(this.connect, this.userRequestListener).execute(DeezerRequestFactory.requestCurrentUser());
    }

    final void waitForUserId() {
        synchronized (this.lock) {
            while (this.userId == -1) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    // Wait for the next loop.
                }
            }
        }
    }

    @Override
    public void startLive() {
        // Waiting happens on a new thread so the caller never blocks. The manager accepts only one
        // subscribe, so a second startLive throws on that thread.
        new Thread() {
            public void run() {
                waitForUserId();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    // Ignore thread interruption.
                }
                LiveSession.this.liveManager.subscribe(LiveSession.this.liveListener);
            }
        }.start();
    }

	@Override
	public void reportPlay(final long songId) {
        new Thread() {
            public void run() {
				try {
					waitForUserId();
                    final long uniqId;
                    synchronized (lock) {
                        // The slot is filled and the index advanced under the lock, so concurrent
                        // reports get distinct slots. The sixth report overwrites slot 0.
                        recentTimestamps[index] = System.currentTimeMillis();
                        uniqId = recentTimestamps[index];
                        index++;
                        index %= recentTimestamps.length;
                    }
                    final long userId = LiveSession.this.userId;
                    JSONObject msg_val = new JSONObject();
                    msg_val.accumulate("USER_ID", userId);
                    // Sent as a string. The parser reads it back with getLong before it is
                    // compared with the stored timestamps.
                    msg_val.accumulate("UNIQID", String.valueOf(uniqId));
                    msg_val.accumulate("SNG_ID", songId);

                    JSONObject data = new JSONObject();
                    data.accumulate("APP", "LIMITATION");
                    data.accumulate("ACTION", "PLAY");
                    data.accumulate("VALUE", msg_val);

                    // Frame layout is ["send", streamId, payload].
                    final JSONArray message = new JSONArray();
					message.put("send");
					message.put(LiveMessageParser.streamId(userId));
                    message.put(data);
                    liveManager.sendMessage(message.toString());
				}
				catch (Exception ex) {
					// report nothing when an issue occurs.
                }
            }
        }.start();
	}

    @Override
    public void addListener(final LiveSessionListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void stop() {
        // Set first, so a connection loss caused by the unsubscribe is not reported as a
        // reconnect.
        this.stopped = true;
        // The manager is null until the user request succeeds.
        if (this.liveManager != null) {
            this.liveManager.unsubscribe();
        }
    }

    /**
     * Notify all listeners that another device of the account started playing, so playback here
     * must stop.
     */
    protected void notifyStarted() {
        final Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((LiveSessionListener) it.next()).onStreamLimitation();
        }
    }

    /**
     * Notify all listeners that playback of song is now stopped due to a live issue or a limitation
     * of the current session.
     */
    protected void notifyStopped() {
        final Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((LiveSessionListener) it.next()).onOAuthError();
        }
    }

    /**
     * Notify all listeners that playback of song is stopped temporary due to wrong network
     * connection.
     */
    protected void notifyReconnect() {
        final Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((LiveSessionListener) it.next()).onFatalStreamLimitation();
        }
    }
}
