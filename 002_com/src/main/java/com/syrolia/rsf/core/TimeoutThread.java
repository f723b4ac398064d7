/*
 * Daemon thread that sleeps for the given delay and then calls the target's onTimeout once. An
 * interrupt during the sleep cancels the call, and any other throwable from onTimeout is logged
 * rather than propagated.
 */
package com.syrolia.rsf.core;

import com.syrolia.log.Log;

final class TimeoutThread extends Thread {
    private Timeoutable target;
    private long timeoutMillis;

    TimeoutThread(TimeoutScheduler scheduler, Timeoutable target, long timeoutMillis) {
        super("RSF-Timeout-" + Log.simpleClassName(target));
        setDaemon(true);
        this.target = target;
        this.timeoutMillis = timeoutMillis;
    }

    public final void run() {
        try {
            sleep(this.timeoutMillis);
            this.target.onTimeout();
        } catch (InterruptedException e) {
        }
        catch (Throwable th) {
            Log.severeWithCause("Exception in " + Log.simpleClassName(this.target) + ".timeout()", th);
        }
    }
}
