/*
 * Body of a connection's transmit thread, which takes messages from the send queue in order and
 * writes each one to the shared data stream, pausing 2 ms between them. Closing the send queue or
 * interrupting the thread makes take throw, which ends the loop and closes the stream.
 */
package com.syrolia.rsf.core;

import com.syrolia.log.Log;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class TransmitLoop implements Runnable {
    private Connection connection;
    private final DataOutputStream out;

    public TransmitLoop(Connection connection, OutputStream out) {
        this.connection = connection;
        this.out = new DataOutputStream(out);
    }

    public final void run() {
        try {
            while (!Thread.interrupted()) {
                Message message = this.connection.sendQueue.take();
                message.write(this.out);                
                // Flushing after each message pushes it through the buffered output at once
                // instead of waiting for the buffer to fill.
                this.out.flush();
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
        } catch (IOException e2) {
        }
        catch (Exception e3) {
            Log.severeWithCause("Internal error", e3);
        }
        try {
            this.out.close();
        } catch (IOException e4) {
        }
        // As in the receive loop, disconnect does nothing once running is false, so calling it
        // here after a shutdown is harmless.
        if (!Thread.interrupted()) {
            this.connection.disconnect();
        }
    }
}
