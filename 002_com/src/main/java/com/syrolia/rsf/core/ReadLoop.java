/*
 * Body of a connection's receive thread, which repeatedly asks the protocol handler to read from
 * the shared data stream and pauses 2 ms between reads. An interrupt or I/O error ends the loop
 * quietly, other exceptions are logged, and the stream is then closed.
 */
package com.syrolia.rsf.core;

import com.syrolia.log.Log;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ReadLoop implements Runnable {
    private final DataInputStream input;
    private Connection connection;

    public ReadLoop(Connection conn, InputStream in) {
        this.connection = conn;
        this.input = new DataInputStream(in);
    }

    public final void run() {
        try {
            while (!Thread.interrupted()) {
                this.connection.handler.receive(this.input);
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
        } catch (IOException e2) {
        }
        catch (Exception e3) {
            Log.severeWithCause("Internal error", e3);
        }
        try {
            this.input.close();
        } catch (IOException e4) {
        }
        // Calls disconnect unless the interrupt flag is still set. Because disconnect does nothing
        // once running is false, a loop stopped by disconnect does not repeat the shutdown.
        if (!Thread.interrupted()) {
            this.connection.disconnect();
        }
    }
}
