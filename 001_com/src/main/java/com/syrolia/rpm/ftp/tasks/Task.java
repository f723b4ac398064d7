/*
 * One queued unit of work; execute may enqueue more tasks, and getDescription titles its error
 * dialog.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.io.IOException;

public interface Task {
    void execute(TaskQueue queue, FtpSession status, OverwriteDialog dialog) throws
            IOException;

    String getDescription();
}
