package com.syrolia.rsf.connectivity;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.syrolia.log.Logger;
import com.syrolia.rsf.core.SessionFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Thead loop for accepting incoming SerialIO connections.
 */

public class SerialDispatcherThread extends Thread
{
    /**
     * SerialIO ports by their names.
     */

    private final Map portsByName;

    /**
     * Connections to the corresponding ports.
     */

    private final Map connections;

    /**
     * Failure counts for broken ports.
     */

    private final Map failureCounts;

    /**
     * Session factory.
     */

    private final SessionFactory factory;

    /**
     * If a port filter has been defined
     */

    private Vector portFilter;

    /**
     * If filter indicates which ports should be allowed to
     * provide connections (or otherwise denied).
     */

    private boolean portFilterAllow;

    /**
     * Constructor.
     *
     * @param aFactory session factory
     */

    public SerialDispatcherThread(final SessionFactory aFactory)
    {
        super("RSF-SerialDispatcher");

        setDaemon(true);

        portsByName = new Hashtable(64);
        failureCounts = new Hashtable(16);
        connections = new Hashtable(64);

        factory = aFactory;
    }

    /**
     * Defines a filter for allowed ports.
     *
     * @param aFilter ports
     */

    public void setPortFilter(final List aFilter, final boolean aAllow)
    {
        // A null list removes the filter, so every port is allowed. A non-null list is copied, so
        // later changes to aFilter have no effect.
        if(aFilter == null)
        {
            portFilter = null;
        }
        else
        {
            portFilter = new Vector();
            portFilter.addAll(aFilter);
        }

        portFilterAllow = aAllow;
    }

    /**
     * Runs waiting accept and dispatch thread.
     */

    public void run()
    {
        while(!isInterrupted())
        {
            try
            {
                dispatch();
                // Ports are rescanned every 3 seconds. A missing SerialIO class or an unreadable
                // port list ends the thread for good.
                Thread.sleep(3000);
            }
            catch(NoClassDefFoundError err)
            {
                Logger.error("Serial support disabled.", err);
                return;
            }
            catch(IOException e)
            {
                Logger.error("Failed to get port list, check SerialIO setup",
                           e);
                return;
            }
            catch(InterruptedException interruptedexception)
            {
                return;
            }
        }
    }

    /**
     * Goes through all available ports and creates sniffers for them if
     * necessary.
     *
     * @throws IOException if the port list can not be read
     */

    private void dispatch()
        throws IOException
    {
        String[] portList = SerialPortLocal.getPortList();

        for(int i = 0; i < portList.length; i++)
        {
            String port = portList[i];
            // A port with an entry here failed to open and is skipped until its count passes 20.
            Integer failureCount = (Integer)failureCounts.get(port);

            if(failureCount != null)
            {
                // Skip a failed port for a number of rounds before retrying
                Integer newCount = failureCount.intValue() + 1;

                failureCounts.put(port, newCount);

                // The count starts at 1, so a failed port is skipped for 20 rounds (about 60
                // seconds at 3 s per round) and retried in the round after.
                if(newCount.intValue() > 20)
                {
                    failureCounts.remove(port);
                }

                continue;
            }

            boolean allow = true;

            if (portFilter != null)
            {
                boolean matches = portFilter.contains(port);

                // Allow mode admits only listed ports; deny mode admits only unlisted ones.
                allow = (portFilterAllow && matches) ||
                        (!portFilterAllow && !matches);
            }

            // At most one SerialPortLocal and one sniffer exist per port name at a time.
            if (!portsByName.containsKey(port) && allow)
            {
                SerialConfig config = new SerialConfig(port);

                config.setDataBits(3);
                config.setStopBits(0);
                config.setParity(0);
                config.setHandshake(2);
                config.setTxLen(8192);
                config.setRxLen(8192);

                try
                {
                    SerialPortLocal serialIO_Port = new SerialPortLocal(config);

                    serialIO_Port.setDTR(true);

                    (new SerialSnifferThread(this, serialIO_Port)).start();
                    // Recorded only after the sniffer has started. An open failure leaves no entry
                    // here and goes into failureCounts instead.
                    portsByName.put(port, serialIO_Port);

                    Logger.info("Listening on port " + port);
                }
                catch(IOException ioexception)
                {
                    failureCounts.put(port, new Integer(1));
                }
            }
            else
            {
                SerialPortLocal serialIO_Port =
                    (SerialPortLocal)portsByName.get(port);

                // serialEvent(false) renames a port to "close" to ask this loop to close it. A
                // port that a changed filter no longer allows is closed too.
                if(serialIO_Port != null &&
                        (serialIO_Port.getName().equals("close") || !allow))
                {
                    try
                    {
                        Logger.info("Closing port " + port);

                        serialIO_Port.close();
                    }
                    catch(IOException __ex){}

                    portsByName.remove(port);
                    Logger.info("Not listening on port " + port);
                    // Visits the same port name again in the next pass. With the entry gone, it is
                    // reopened at once if it is still allowed.
                    --i;
                }
            }
        }
    }

    /**
     * Called to feed incoming serial connections to the system.
     *
     * @param aPort a port object
     * @param aStatus connection status
     */

    public void serialEvent(final SerialPortLocal aPort, final boolean aStatus)
    {
        // true comes from a sniffer that has read a packet, and the port becomes a
        // SerialConnection.
        if(aStatus)
        {
            try
            {
                Logger.info("New connection to " + aPort.getDevName());

                SerialConnection nc =
                    new SerialConnection(factory, this, aPort);

                connections.put(aPort, nc);
                return;
            }
            catch(Exception ex)
            {
                Logger.error("Failed to create local Serial" +
                           " connection endpoint", ex);
                return;
            }
        }

        // Can run more than once for one port, because the sniffer and the connection both report.
        // The remove makes sure the connection is closed only once.
        SerialConnection connection =
            (SerialConnection)connections.remove(aPort);

        if(connection != null)
        {
            Logger.info("Closing connection to " + aPort.getDevName());
            connection.close();
            Logger.info("Connection closed");
        }

        // Marks the port so the next dispatch round closes it and lets it be reopened.
        aPort.setName("close");
    }
}
