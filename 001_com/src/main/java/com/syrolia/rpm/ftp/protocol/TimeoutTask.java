/*
 * Timer task that flags its protocol as timed out and only then releases the wait, so whatever
 * wakes sees the flag already set.
 */
package com.syrolia.rpm.ftp.protocol;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    
    private FileTransferProtocol owner;
 
    TimeoutTask(FileTransferProtocol owner) {
       this.owner = owner;
    }

    @Override
    public final void run() {
	owner.timedOut = true;
	owner.releaseWait();
    }
}
