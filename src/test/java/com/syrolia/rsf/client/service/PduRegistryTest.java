package com.syrolia.rsf.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class PduRegistryTest {

    /**
     * Protocol id 1, PDU id 2 and a 4-byte body.
     */
    static final class Known extends Pdu {
        int value;

        public int getProtocolId() {
            return 1;
        }

        public int getPduId() {
            return 2;
        }

        public void writeBody(DataOutputStream out) throws IOException {
            out.writeInt(value);
        }

        public void readBody(DataInputStream in) throws IOException {
            value = in.readInt();
        }
    }

    @Test
    void anUnknownPduIsSkippedWithItsPayload() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // These five words make a PDU the registry has no type for. read has to skip all of it and
        // return the Known that follows.
        for (int word : new int[] {1, 99, 8, 5, 6}) {
            out.writeInt(word);
        }
        Known sent = new Known();
        sent.value = 42;
        sent.write(out);
        PduRegistry registry = new PduRegistry();
        registry.register(new Known());
        // Only Known is registered.
        Pdu read = registry.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(42, ((Known) read).value);
    }

    @Test
    void aStringReadsBackAsWritten() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Accented and non-ASCII letters must survive the round trip.
        Pdu.writeString(new DataOutputStream(bytes), "Café Ørsted");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("Café Ørsted", Pdu.readString(in));
    }
}
