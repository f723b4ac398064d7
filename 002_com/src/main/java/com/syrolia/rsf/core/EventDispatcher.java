/*
 * Delivers events to registered handlers on one daemon thread started in the constructor.
 * fireEvent appends to the queue without blocking, and the thread takes events in order and calls
 * every listener in turn, logging any listener that throws and moving on. close queues an event of
 * type 4, waits for the queue to empty, then closes it so the pending take throws and the loop
 * ends.
 */
package com.syrolia.rsf.core;

import com.syrolia.log.Log;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher implements Runnable {
    private final BlockingMessageQueue<Event> queue = new BlockingMessageQueue(1, 5);
    /**
     * The copy-on-write list lets listeners be added or removed while the dispatch thread iterates
     * over a snapshot.
     */
    private final CopyOnWriteArrayList<EventHandler> listeners = new CopyOnWriteArrayList();
    private final Thread thread = new Thread(this, "RSF-EventDispatcher");
    private boolean closed;

    public EventDispatcher() {
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void setOwnerName(String str) {
        if (this.thread != null) {
            this.thread.setName("RSF-EventDispatcher-" + str);
        }
    }

    public void close() {
        if (!this.closed) {
            this.closed = true;
            // Queued before the drain so listeners receive type 4 after the events already
            // waiting.
            this.queue.add(new Event(4));
            this.queue.awaitDrain(2000);
            this.queue.close();
            try {
                // The join is bounded, so close returns after two seconds even if a listener is
                // still running.
                this.thread.join(2000);
            } catch (InterruptedException e) {
            }
            this.listeners.clear();
        }
    }

    public void fireEvent(Event event) {
        this.queue.add(event);
    }

    public void addListener(EventHandler eventHandler) {
        this.listeners.add(eventHandler);
    }

    public void removeListener(EventHandler eventHandler) {
        this.listeners.remove(eventHandler);
    }

    public void run() {
        try {
            while (!Thread.interrupted()) {
                Event event = this.queue.take();
                for (EventHandler eventHandler : this.listeners) {
                    try {
                        eventHandler.handle(event);
                    } catch (Throwable th) {
                        Log.severeWithCause("Exception in " + Log.simpleClassName(eventHandler) + ".handleEvent()", th);
                    }
                }
            }
        } catch (InterruptedException e) {
        }
        catch (Throwable th2) {
            Log.severeWithCause("EventDispatcher terminating", th2);
        }
    }
}
