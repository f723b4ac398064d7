package com.syrolia.rpm.ftp.tasks;

/**
 * Notified by TaskQueue on the Swing thread each time the queue drains.
 */
public interface QueueListener {
    void onIdle();
}
