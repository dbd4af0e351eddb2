package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.util.ByteEncoder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * LogSender2 class which run in its own thread to add and send a set of Log.
 * 
 */
public final class LogSender2  extends Thread implements LogSender {
    /**
     * Set of logs to send.
     */
    private final Queue pendingLogs = new LinkedList();

    /**
     * Handle attempt number records.
     */
    private int consecutiveFailures;

    /**
     * Has LogSender been stop.
     */
    private boolean stopped;

    /**
     * DeezerConnect.
     */
    private DeezerConnect connect = null;

    /**
     * Constructor.
     * 
     * @param deezerConnect
     *            instance of DeezerConnect needed to send a /log/listen request.
     */
    public LogSender2(final DeezerConnect deezerConnect) {
        if (deezerConnect == null) {
            throw new IllegalArgumentException("LogSender doesn't support null deezerConnect.");
        }
        this.connect = deezerConnect;
    }

    /**
     * Send the log record to the server.
     * 
     * @param recordToSend
     *            record to send to Deezer server.
     * @return the response to the log, or null if the request failed.
     */
    private String sendLog(final LogRecord recordToSend) {
        final Bundle params = new Bundle();
        params.putString("track", encodeRecord(recordToSend));
        params.putString("app_id", this.connect.getAppId());
        final DeezerRequest request = new DeezerRequest("log/listen", params);
        
        String jsonResponse = null;
    
        try {
            jsonResponse = this.connect.requestSync(request);
        } catch (MalformedURLException e) {
            // the null response leaves the record queued.
        } catch (OAuthException e) {
            // the null response leaves the record queued.
        } catch (IOException e) {
            // the null response leaves the record queued.
        } catch (DeezerError e) {
            // the null response leaves the record queued.
        }
        return jsonResponse;
    }

    /**
     * Encode record to send to Deezer server.
     * 
     * @param recordToEncode
     *            record to encode
     * @return Encoded record.
     */
    private String encodeRecord(final LogRecord recordToEncode) {
        final String metadata = recordToEncode.getSongId() + "|"
                + recordToEncode.getMode().getValue() + "|" + (recordToEncode.isPreview() ? 1 : 0);
        String key = this.connect.getAccessToken();
        // The radio token is used only when there is no access token.
        if(key == null) {
            key = this.connect.getRadioToken();
        }
        final int minimumLength = Math.min(key.length(), metadata.length());
        final byte[] encodedRecord = new byte[minimumLength];

        for (int i = 0; i < minimumLength; i++) {
            encodedRecord[i] = (byte)(key.charAt(i) ^ metadata.charAt(i));
        }

        return ByteEncoder.encode(encodedRecord);
    }

    @Override
    public final void stopSending() {
        synchronized (this.pendingLogs) {
            this.pendingLogs.clear();
        }
        // Set after the queue is cleared and before the wake-up, so the woken loop sees the flag
        // and returns.
        this.stopped = true;
        synchronized (this.pendingLogs) {
            this.pendingLogs.notifyAll();
        }
    }

    @Override
    public final void enqueue(final LogRecord record) {
        synchronized (this.pendingLogs) {
            this.pendingLogs.add(record);
            this.pendingLogs.notifyAll();
        }
    }

    @Override
    public final void run() {

        while (!this.stopped) {
            LogRecord candidateRecord = null;

            synchronized (this.pendingLogs) {
                // Interrupts do not end the wait; only a record or stopSending does.
                while (this.pendingLogs.isEmpty()) {
                    try {
                        this.pendingLogs.wait();
                        if (this.stopped) {
                            return;
                        }
                    } catch (InterruptedException e) {
                        // keep waiting
                    }
                }
                // Peek rather than poll, so the record stays queued until a send succeeds.
                candidateRecord = (LogRecord)this.pendingLogs.peek();
            }

            // execute the send operation only if the stop flag has not been changed
            if (!this.stopped) {
                // A record is dropped only once sent; a failed one stays first in line for the next
                // attempt.
                if (this.sendLog(candidateRecord) != null) {
                    this.consecutiveFailures = 0;

                    synchronized (this.pendingLogs) {
                        this.pendingLogs.poll();
                    }
                } else {
                    this.consecutiveFailures++;
                }

				// Once three sends fail in a row, every later attempt is followed by a 20 second
				// pause until one succeeds and resets the count.
				if (this.consecutiveFailures >= 3) {
			        try {
				        sleep(20000);
			        } catch (InterruptedException e) {
				        // nothing to do here
			        }
				}
            }
        }

    }
}
