package com.syrolia.rsf.serial;

import com.syrolia.rsf.core.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads RSF messages of the registered types from a stream (see <code>ChannelMessage</code> for the frame).
 */
public final class CommandRegistry {

    private final Map<Integer, Class<? extends Message>> types = new HashMap<Integer, Class<? extends Message>>();

    /**
     * Registers the type of <code>template</code>; each read of that type returns a new instance of its class.
     */
    public void register(Message template) {
        // A Message that is not a ChannelMessage throws ClassCastException. Registering a type
        // again replaces its class.
        types.put(((ChannelMessage) template).type, template.getClass());
    }

    /**
     * Reads one message. A type that was not registered throws IOException.
     */
    public Message read(DataInputStream in) throws IOException {
        int type = in.readInt();
        Class<? extends Message> c = types.get(type);
        if (c == null) {
            throw new IOException("Unknown message type: " + type);
        }
        Message msg;
        try {
            // The class needs a no-argument constructor; a reflection failure is rethrown as
            // IOException.
            msg = c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exc) {
            throw new IOException(exc);
        }
        // The message reads the rest of the frame after the type.
        msg.read(in);
        return msg;
    }

    public Message receive(DataInputStream in) throws IOException {
        // Same as read.
        return read(in);
    }
}
