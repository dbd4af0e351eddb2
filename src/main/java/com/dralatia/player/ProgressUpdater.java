package com.dralatia.player;

import android.util.Log;

/**
 * Thread to broadcast playback position, so other activities can set the position cursor
 * accordingly to the current position.
 *
 */
final class ProgressUpdater implements Runnable {

    final DralatiaPlayerService service;
    boolean paused;
    private final Thread thread;

    public ProgressUpdater(DralatiaPlayerService service) {

        this.service = service;
        paused = false;

        thread = new Thread(this, "cursorThread");
    }

    /**
     * Loops while the playback engine is playing
     */
    @Override
    public final void run() {
        try {
            // Exits once the engine stops playing, or when player becomes null and the exception
            // ends the loop.
            while (service.player.isPlaying()) {
                int duration = service.player.getDuration();
                int current = service.player.getCurrentPosition();

                // Broadcasts the playerstate and the current position in the track
                service.broadcastPlayerUpdate(current, service.player.getBufferPercent() * duration / 100, duration);
                try {
                    Thread.sleep(1000L);
                    // Pausing waits only after a full update and sleep, so one more broadcast may
                    // go out.
                    synchronized (this) {
                        while (paused) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d("DralatiaPlayerService", e.getMessage());
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Resumes the paused Thread
     */
    final synchronized void wakeUp() {
        paused = false;
        notify();
    }

    /**
     * The thread is made in the constructor, so each instance can start only once.
     */
    public final void start() {
        if (thread != null)
            thread.start();
    }

    /**
     * Stops the Thread
     */
    public final void stopThread() {
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most a second, so the thread may outlive this call.
                thread.join(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
