package com.syrolia.rsf.connectivity;

import Serialio.SerInputStream;
import Serialio.SerialPortLocal;

import com.syrolia.rsf.serial.CommandRegistry;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.PingCommand;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Serial sniffer class, started by the SerialDispatcherThread thread.
 * The sniffer listens to a given Serial port in the background, passing
 * incoming data to its registered handlers until a connection is complete.
 * <p>Whenever a connection is complete, the dispatcher is notified so that
 * a SerialConnection takes over the port, and the sniffer waits for the
 * carrier to drop.
 * @see SerialDispatcherThread
 * @see SerialConnection
 */
public final class SerialSniffer extends Thread {
    private final SerialPortLocal port;
    private final SerialDispatcherThread dispatcher;
    private final CommandRegistry handlers;
  
    /**
     * Constructs and returns a new instance of the SerialSniffer. The
     * <code>dispatcher</code> reference is kept for later, since a serialEvent
     * callback must be performed when connections are completed. 
     * @param dispatcher this objects lives inside
     * @param port the port to sniff
     */
    public SerialSniffer(SerialDispatcherThread dispatcher, SerialPortLocal port) {
        super("RSF-SerialSniffer-" + port.getDevName());
        setDaemon(true);

        this.port = port;
        // 30-second receive and send timeouts stop a silent device from blocking the sniffer
        // forever.
        this.port.setTimeoutRx(30000);
        this.port.setTimeoutTx(30000);
        this.dispatcher = dispatcher;
        this.handlers = new CommandRegistry();
        // Only these three message types are answered until a connection completes.
        this.handlers.register(new PingCommand());
        this.handlers.register(new HeartbeatMessage());
        this.handlers.register(new InfoCommand());
    }
    
    /**
     * Background thread method. Reads incoming data until a connection is
     * complete, reports the connection to the dispatcher and then waits
     * for the carrier to drop. Any failure is reported as a disconnect.
     */
    @Override
    public final void run() {
        DataInputStream dataInput;
        SerInputStream inputStream;

        // Loop forever, unless interrupted
        try {
            inputStream = new SerInputStream(port);
            // The stream blocks natively until data arrives, within the 30-second receive timeout.
            inputStream.setNativeBlock(true);
            dataInput = new DataInputStream(inputStream);
            
            while (!this.interrupted()) {
                // Blocks until the handlers report a complete connection; a timeout or error
                // throws and is reported as a disconnect.
                handlers.receive(dataInput);
                
                // Then we have a complete connection
                dispatcher.serialEvent(port, true);

                // Wait for carrier drop
                if (waitCarrierDrop()) {
                    // Signal disconnect
                    dispatcher.serialEvent(port, false);
                }

                // Return to sniffer dispatcher (let go of thread)
                interrupt();
            }
        }
        catch (Exception ex) {
            // signal disconnect on any failure
            dispatcher.serialEvent(port, false);
        }
    }
    

    /**
     * Waits for carrier to drop on the local port, as checked by
     * polling the <code>port.sigCD()</code> method.
     * <p>The test stops when carrier drops, i.e. <code>port.sigCD()</code>
     * returns <code>false</code>, and <code>true</code> is returned as result.
     * If an exception is thrown, i.e. <code>sigCD()</code> fails, carrier
     * drop is assumed and <code>true</code> is returned.
     * @return <code>true</code> if carrier drop detected,
     * <code>false</code> if the carrier was not up or the thread was interrupted
     */
    private boolean waitCarrierDrop() {
        boolean carrierup;

        try {
            carrierup = port.sigCD();
        } catch (IOException iox) {
            // device must have just been removed...
            carrierup = false;
        }
            
        // The first test clears the interrupted flag, so an interrupt set before this call is
        // consumed here.
        while (carrierup && !interrupted()) {
            try {
                if (!port.sigCD()) {
                    return true;
                }
            } catch (IOException iox) {
                // must be device error, caused by removed device
                return true;
            }

            // Sleep half a second and make a fresh carrier test
            try {
                // Polls carrier at 2 Hz. An interrupt during the sleep is swallowed, so that
                // interrupt does not stop the wait.
                sleep(500);
            }
            catch (InterruptedException intrex) {
            }
        }

        // Reached when carrier was never up; the caller then sends no disconnect event.
        return false;
    }
}
