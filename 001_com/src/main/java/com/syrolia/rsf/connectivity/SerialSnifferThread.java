package com.syrolia.rsf.connectivity;

import Serialio.SerInputStream;
import Serialio.SerialPortLocal;

import com.syrolia.rsf.packet.PacketReader;
import com.syrolia.rsf.packet.SniffDataHandler;
import com.syrolia.rsf.packet.SniffHeaderHandler;
import com.syrolia.rsf.packet.SniffTrailerHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread class for sniffing SerialIO-Ports.
 */

public final class SerialSnifferThread extends Thread
{
    /**
     * The port being sniffed.
     */

    private final SerialPortLocal port;

    /**
     * The dispatcher thread that uses the sniffers.
     */

    private final SerialDispatcherThread dispatcher;

    /**
     * The packet reader used.
     */

    private final PacketReader reader;

    /**
     * Constructor.
     *
     * @param aDispatcher dispatcher thread
     * @param aPort port object
     */

    public SerialSnifferThread(final SerialDispatcherThread aDispatcher,
                               final SerialPortLocal aPort)
    {
        super("RSF-SerialSniffer-" + aPort.getDevName());

        setDaemon(true);
        port = aPort;

        // The same 30000 ms timeouts that SerialConnection sets on this port later.
        port.setTimeoutRx(30000);
        port.setTimeoutTx(30000);
        dispatcher = aDispatcher;
        reader = new PacketReader();
        // Handlers are added in header, data, trailer order.
        reader.addHandler(new SniffHeaderHandler());
        reader.addHandler(new SniffDataHandler());
        reader.addHandler(new SniffTrailerHandler());
    }

    /**
     * Runs the sniffing loop.
     */

    public final void run()
    {
        try
        {
            Object IS;
            IS = new SerInputStream(port);
            ((SerInputStream)IS).setNativeBlock(true);

            DataInputStream ds = new DataInputStream((InputStream)IS);

            while(!interrupted())
            {
                // Wait for a packet, hand the port over as a connection
                // and wait until the Carrier-Detect signal drops (or
                // something is wrong with the port).

                reader.read(ds);
                // Hands the port to the dispatcher, which builds a SerialConnection on it. From
                // here on this thread only watches Carrier Detect.
                dispatcher.serialEvent(port, true);

                // false means the carrier was not up, and no close event is sent here. The
                // connection must then end through its own session event.
                if(waitForCarrierDrop())
                {
                    dispatcher.serialEvent(port, false);
                }

                // Each sniffer serves one connection only. The dispatcher opens the port again
                // with a new sniffer after the port has been closed.
                interrupt();
            }
        }
        catch(Exception ex)
        {
            // Any failure, including one before a packet was read, marks the port for closing so
            // the dispatcher can reopen it.
            dispatcher.serialEvent(port, false);
        }
    }

    /**
     * Waits until the managed port's CD signal drops.
     *
     * @return true if the signal dropped or the port failed, false if the
     * signal was not up or the thread was interrupted
     */

    private boolean waitForCarrierDrop()
    {
        boolean currentSigCD = false;

        try
        {
            currentSigCD = port.sigCD();
        }
        catch(IOException err)
        {
        }

        // Polls every 500 ms. interrupted() clears the flag, and run() sets it again afterwards.
        while (currentSigCD && !interrupted())
        {
            try
            {
                if(!port.sigCD())
                {
                    return true;
                }
            }
            catch(IOException err)
            {
                return true;  // An exception also means link error
            }

            try
            {
                Thread.sleep(500);
            }
            catch(InterruptedException interruptedexception) {}
        }

        return false;
    }

}
