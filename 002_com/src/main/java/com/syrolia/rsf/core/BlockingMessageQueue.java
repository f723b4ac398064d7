/*
 * Synchronized FIFO queue shared between threads, using its own monitor for all waiting and
 * notification. When full, put waits once for up to the configured timeout and then adds anyway,
 * so capacity is a soft bound; add never waits. take blocks while empty, and once close has
 * cleared the items it throws InterruptedException to stop the consumer.
 */
package com.syrolia.rsf.core;

import java.util.ArrayList;

public final class BlockingMessageQueue<E> {
    private final int capacity;
    private boolean closed;
    private final ArrayList<E> items;
    private final long timeoutMillis;

    public BlockingMessageQueue(int capacity, long timeoutMillis) {
        this.items = new ArrayList(capacity);
        this.capacity = capacity;
        this.timeoutMillis = timeoutMillis;
        this.closed = false;
    }

    /**
     * Returns when the queue empties, the timeout elapses or the thread is interrupted. The
     * remaining time is recomputed after each wakeup because notifyAll also fires on additions.
     */
    public final synchronized void awaitDrain(long timeoutMillis) {
        long endTime = System.currentTimeMillis() + timeoutMillis;
        long remaining = timeoutMillis;
        try {
            while (this.items.size() > 0 && remaining > 0) {
                wait(remaining);
                remaining = endTime - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
        }
    }

    public final synchronized void put(E object) {
        if (this.items.size() >= this.capacity) {
            try {
                wait(this.timeoutMillis);
            } catch (InterruptedException e) {
            }
        }
        add(object);
    }

    public final synchronized void add(E object) {
        this.items.add(object);
        notifyAll();
    }

    public final synchronized void addIfDifferentType(E object) {
        int size = this.items.size();
        // Compares only with the newest item, so two heartbeats are never queued back to back but
        // may both be queued if another type sits between them.
        if (size == 0 || !this.items.get(size - 1).getClass().equals(object.getClass())) {
            add(object);
        }
    }

    public final synchronized E take() throws InterruptedException {
        Object remove;
        if (this.items.size() == 0) {
            if (this.closed) {
                throw new InterruptedException();
            }
            wait();
            if (this.closed) {
                throw new InterruptedException();
            }
        }
        remove = this.items.remove(0);
        // Wakes producers waiting in put and callers of awaitDrain, which both depend on removals
        // notifying.
        notifyAll();
        return (E) remove;
    }

    public final synchronized void close() {
        this.closed = true;
        this.items.clear();
        notifyAll();
    }
}
