/*
 * Keeps at most one pending timeout per target, each served by its own TimeoutThread held in a map
 * keyed by target. Scheduling first stops any existing timer for that target, so re-arming
 * replaces the old countdown rather than adding a second one.
 */
package com.syrolia.rsf.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TimeoutScheduler {
    private static TimeoutScheduler instance = null;
    private Map<Timeoutable, TimeoutThread> timeouts = new ConcurrentHashMap();

    private TimeoutScheduler() {
    }

    public static void schedule(Timeoutable target, long timeout) {
        if (instance == null) {
            instance = new TimeoutScheduler();
        }
        instance.stopTimer(target);
        TimeoutThread timeoutThread = new TimeoutThread(instance, target, timeout);
        instance.timeouts.put(target, timeoutThread);
        timeoutThread.start();
    }

    public static void cancel(Timeoutable target) {
        if (instance == null) {
            instance = new TimeoutScheduler();
        }
        instance.stopTimer(target);
    }

    private void stopTimer(Timeoutable target) {
        // The entry is removed before the interrupt so a later schedule never finds the old
        // thread; the join waits at most 10 seconds.
        Thread timeoutThread = this.timeouts.remove(target);
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            try {
                timeoutThread.join(10000);
            } catch (InterruptedException e) {
            }
        }
    }
}
