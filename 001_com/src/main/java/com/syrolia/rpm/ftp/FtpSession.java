package com.syrolia.rpm.ftp;

/**
 * Receives the progress of one transfer: a subtask of a number of blocks, advanced one block at a
 * time.
 */
public interface FtpSession {

    void startSubtask(int length, String name);

    /**
     * Called once per block of the subtask begun by startSubtask.
     */
    void advance();

    void completeSubtask();

    void close();
}
