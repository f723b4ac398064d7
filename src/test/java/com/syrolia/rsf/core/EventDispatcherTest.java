package com.syrolia.rsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class EventDispatcherTest {

    @Test
    void deliversInOrderPastAThrowingListenerAndEndsWithTheCloseEvent() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher();
        List<Integer> seen = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(1);
        // This listener throws on every event. The other one must still get all three.
        dispatcher.addListener(event -> { throw new IllegalStateException("listener fails"); });
        dispatcher.addListener(event -> {
            seen.add(event.type);
            if (event.type == 4) {
                closed.countDown();
            }
        });
        dispatcher.fireEvent(new Event(11, "a"));
        dispatcher.fireEvent(new Event(12));
        dispatcher.close();
        // A timed-out await is not checked itself. The list assertion fails instead.
        closed.await(2, TimeUnit.SECONDS);
        // The close event, type 4, comes last, after the events fired before close().
        assertEquals(List.of(11, 12, 4), seen);
    }
}
