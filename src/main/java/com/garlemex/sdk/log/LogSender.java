package com.garlemex.sdk.log;

/**
 * Background sender of listening records.
 */
public interface LogSender {

    /**
     * Start sending the queued records.
     */
    void start();

    /**
     * Queue a listening record to send.
     *
     * @param record the record.
     */
    void enqueue(LogRecord record);

    /**
     * Drop the pending records and stop the sender.
     */
    void stopSending();
}
