package com.garlemex.sdk.network.live.impl;

import com.garlemex.sdk.endpoint.EndpointRegistry;
import com.garlemex.sdk.network.live.LiveListener;
import com.garlemex.sdk.network.live.LiveMessageParser;
import com.garlemex.sdk.network.live.model.LiveErrorType;
import com.garlemex.sdk.network.live.model.LiveException;
import com.garlemex.sdk.network.live.model.LiveMessage;
import com.websocket.client.WebSocketConnection;
import com.websocket.client.WebSocketListener;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * WS live manager responsible for connecting to the WebSocket live resources.
 */
public final class WsLiveManager {
    /**
     * User ID.
     */
    private final long userId;

    /**
     * Queue of messages.
     */
    final BlockingQueue messageQueue = new LinkedBlockingQueue();

    /**
     * Client listener to data received from the server.
     */
    LiveListener listener;

    /**
     * Thread responsible for pushing data to the server.
     */
    final MessageQueueThread queueThread;

    /**
     * WebSocket connection.
     */
    WebSocketConnection socket;

    /**
     * Listener for socket events.
     */
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen() {
            // Messages queued before the socket opens are kept and sent once the queue thread
            // starts here.
            queueThread.start();
        }

        @Override
        public void onMessage(final String message) {
            // If a message has been received.
            // Parse it to generate the Java object.
            final LiveMessage msg = LiveMessageParser.parse(message);
            final LiveListener messageListener = WsLiveManager.this.listener;
            if (messageListener != null) {
                // Unparseable or unhandled frames reach the listener as null.
                messageListener.onMessage(msg);
            }
        }

        @Override
        public void onError() {
            // Kept before unsubscribe, which clears the listener.
            final LiveListener errorListener = WsLiveManager.this.listener;
            if (socket !=null && socket.isConnected()) {
                unsubscribe();
            }
            if (errorListener != null) {
                errorListener
                        .onError(new LiveException(LiveErrorType.UNKNOWN_ERROR,
                                "Live Websocket Error", (byte) 0));
            }
        }

        @Override
        public void onClose(final int errorCode, final String errorMsg) {
            // After unsubscribe the listener is null, so a close that follows it is not reported
            // as a lost connection.
            WsLiveManager.this.queueThread.terminate();

            // Inform interested parties.
            if (WsLiveManager.this.listener != null) {
                WsLiveManager.this.listener
                        .onError(new LiveException(LiveErrorType.CONNECTION_LOST, "Connection lost", (byte) 0));
            }
        }
    };

    public WsLiveManager(final String accessToken, final long id) {
        super();
        if (accessToken == null) {
            throw new IllegalArgumentException("WSLiveManager doesn't support null deezerToken.");
        }
        // Created before connecting, because the onOpen callback starts this thread.
        this.queueThread = new MessageQueueThread(this);

        this.userId = id;
        try {
            // The access token is appended directly to the API base URL.
            final String url = EndpointRegistry.getApiUrl() + accessToken;
            this.socket = new WebSocketConnection(URI.create(url), this.socketListener);
            this.socket.connect();
        } catch (Exception e) {
            // The socket stays null: subscribe reports the failure.
        }
    }

    /**
     * Unsubscribe from the stream joined with a call to {@link #subscribe(LiveListener)}.
     */
    public void unsubscribe() {
        if (socket != null && socket.isConnected()) {
            final JSONArray subscription = new JSONArray();
            subscription.put("unsub");
            subscription
                    .put(LiveMessageParser.streamId(this.userId));
            
            sendMessage(subscription.toString());

            try {
                // Gives the queue thread time to push the "unsub" frame before it is terminated
                // and the socket disconnected.
                Thread.sleep(250);
            } catch (InterruptedException ie) {
                // Ignore.
            }
            queueThread.terminate();
            socket.disconnect();
            this.listener = null;
        }
    }
    
    /**
     * Subscribe to the user's stream. Can only be called once; must be called before the
     * {@link #unsubscribe()} function if used.
     * 
     * @param theListener
     *            listener that will be triggered when a message are received from the server.
     */
    public void subscribe(final LiveListener theListener) {
        if (theListener == null) {
            throw new IllegalArgumentException("The listener can't be null.");
        }
        if (this.listener != null) {
            throw new IllegalStateException(
                    "LiveManager had already been started. Can't be started again.");
        }
        // Set before the socket check, so a second call throws even after a failed first one.
        this.listener = theListener;
        if (this.socket == null) {
            theListener.onError(new LiveException(LiveErrorType.CONNECTION_LOST, "Connection failed", (byte) 0));
            return;
        }

        final JSONArray subscription = new JSONArray();
        subscription.put("sub");
        subscription.put(LiveMessageParser.streamId(this.userId));
        sendMessage(subscription.toString());
    }

    /**
     * Send a message to the live server.
     * 
     * @param message
     *            JSON message to send to the server. User must have joined a channel.
     */
    public void sendMessage(final String message) {
        boolean added = false;
        while (!added) {
            // The queue is an unbounded LinkedBlockingQueue, so offer succeeds on the first pass.
            added = messageQueue.offer(message);
        }
        this.queueThread.wakeUp();
    }
}
