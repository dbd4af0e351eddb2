package com.garlemex.sdk.network.live.impl;

/**
 * Separate thread that wait for messages to send and send them using the WebSocket protocol.
 */
final class MessageQueueThread extends Thread {
    /**
     * Internal lock on the send method.
     */
    private final Object lock = new Object();

    /**
     * Live manager that owns this thread.
     */
    final WsLiveManager manager;

    /**
     * Is thread still waiting.
     */
    private boolean waiting;

    /**
     * true if someone asked for the termination.
     */
    private volatile boolean stopRequested;

    /**
     * Default constructor.
     * 
     * @param wsLiveManager
     *            live manager that owns the thread (the sender).
     */
    public MessageQueueThread(final WsLiveManager wsLiveManager) {
        super();
        this.manager = wsLiveManager;
        setName("LiveMessageQueue");
    }

    /**
     * Wake up the thread and exchange data with the server.
     */
    public void wakeUp() {
        synchronized (this.lock) {
            this.waiting = false;
            this.lock.notify();
        }
    }

    /**
     * Stop and terminate gracefully the thread.
     */
    public void terminate() {
        synchronized (this.lock) {
            this.stopRequested = true;
            this.lock.notify();
        }
    }

    @Override
    public void run() {
        // The flag is volatile because it is read here without the lock.
        while (!this.stopRequested) {
            // Get the message to send.
            final String msg = (String) this.manager.messageQueue.poll();

            // If there is message to send.
            if (msg != null) {
                // Send it to the server.
                this.manager.socket.sendText(msg);
            } else if (!this.waiting) {
                synchronized (this.lock) {
                    try {
                        this.waiting = true;
                        // Checked under the lock, so a message or stop that comes after the poll
                        // is not missed.
                        if (this.manager.messageQueue.isEmpty() && !this.stopRequested) {
                            this.lock.wait();
                        }
                        this.waiting = false;
                        // This pause runs while the lock is held, so wakeUp and terminate callers
                        // can block for up to 50 ms.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        this.waiting = false;

                        // Finally, if still waiting. Throttle and yield to be nice
                        // to the other threads.
                        try {
                            Thread.sleep(500);
                        } catch (Exception e1) {
                            Thread.yield();
                        }
                    }
                }
            }
        }
    }
}
