package com.syrolia.rsf.client.registry;

import static com.syrolia.rsf.client.LoopbackServer.await;
import static com.syrolia.rsf.client.LoopbackServer.device;
import static com.syrolia.rsf.client.LoopbackServer.next;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.core.Event;
import java.util.concurrent.BlockingQueue;
import org.junit.jupiter.api.Test;
import phone.Phone;

class RegistryClientTest {

    @Test
    void listsThePhoneWithItsServicesAndModelThenDropsItWhenItLeaves() throws Exception {
        BlockingQueue<Event> events = LoopbackServer.queue();
        RegistryClient registry = LoopbackServer.registry(events);
        // Type 1 must arrive before the phone starts.
        next(events, 1);
        Phone phone = new Phone("localhost", LoopbackServer.port(), "350000000000101", Phone.services());
        phone.start();

        // 4 means all four services that countServices knows.
        Device device = device(registry, "350000000000101", 4);
        // This event carries the device's unique id as its data.
        next(events, 6, device.getUniqueId());
        assertEquals("4.18.1800", device.getVersion().toString());
        assertEquals(Phone.FIRMWARE, device.getFirmware());
        assertEquals("4.18.1800", device.findService("ScreenAccess").getVersion().toString());
        assertFalse(device.isServiceBusy("Events"));
        // The product can arrive after the device. getProduct gives null until then.
        Product product = await(() -> registry.getStore().getProduct(device.getModelId()));
        assertNotNull(product.getName());
        // There is an image only because registry() sets fetchImages.
        assertTrue(await(() -> product.getImage()).length > 0);

        phone.close();
        next(events, 7, device.getUniqueId());
        // Once the event for this id is seen, the store no longer holds the device.
        assertNull(registry.getStore().getDevice(device.getUniqueId()));
        registry.close();
        next(events, 4);
    }

    @Test
    void aRefusedLoginEndsTheRegistryClient() throws Exception {
        // Refusing is server-wide, so it is undone in finally for the other tests.
        LoopbackServer.refuseLogins(true);
        try {
            BlockingQueue<Event> events = LoopbackServer.queue();
            LoopbackServer.registry(events);
            next(events, 2);
            next(events, 4);
        } finally {
            LoopbackServer.refuseLogins(false);
        }
    }
}
