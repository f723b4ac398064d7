package com.syrolia.rsf.connectivity;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.ProtocolFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This is the dispatcher thread that polls the serial ports of the system and
 * starts a SerialSniffer for each port that passes the port filter. When a
 * sniffer reports a connection, a SerialConnection is created for the port.
 * <p>The thread will continue to run until it is interrupted.
 */
public class SerialDispatcherThread extends Thread {
    /**
     * Holds ports that are open and being sniffed; an entry exists only while a sniffer owns the
     * port.
     */
    private final Map<String, SerialPortLocal> portsByName;
    private final Map<SerialPortLocal, SerialConnection> endpointsByPort;
    private final ProtocolFactory connectionFactory;
    /**
     * Counts scans skipped since a port failed to open. A port is skipped while it has an entry,
     * and the entry is dropped after its count exceeds 20, so it is retried on the following scan.
     */
    private final Map<String, Integer> failureCounts;
    /**
     * Copied in setPortFilter, so later changes to the caller's list have no effect. A null filter
     * means every port passes.
     */
    private Vector<String> portFilter;
    private boolean filterInclude;


    /**
     * Class constructor, create and initialize dispatcher.
     * @param factory the class descriptor of the protocol to use
     */
    public SerialDispatcherThread(ProtocolFactory factory) {
        super("RSF-SerialDispatcher");
        setDaemon(true);
        portsByName = new Hashtable<String, SerialPortLocal>(64);
        failureCounts = new Hashtable<String, Integer>(16);
        endpointsByPort = new Hashtable<SerialPortLocal, SerialConnection>(64);
        connectionFactory = factory;
    }

    /**
     * Controls what serial ports dispatcher should try to use.
     * The filter is either inclusive or exclusive. An inclusive filter
     * includes only the listed ports in the operation of the dispatcher. An
     * exclusive filter includes only ports that are NOT listed in the operation
     * of the dispatcher thread.
     * <p>Listed ports are not necessarily used for new connections, although
     * they will not be used if they are not listed.
     * @param portlist a list of allowed/disallowed port names or
     * <code>null</code> to remove a previously set filter.
     * @param inclusive use the list as an inclusive filter
     */
    public void setPortFilter(List<String> portlist, boolean inclusive) {
        // The inclusive flag is stored even when the list is null, but it is ignored while no
        // filter is set.
        if (portlist == null) {
            portFilter = null;
        }
        else {
            portFilter = new Vector<String>();
            portFilter.addAll(portlist);
        }
        filterInclude = inclusive;
    }

    /**
     * This method is called by the system to give a task to a thread.
     * Implements a loop that scans the serial ports of the system every
     * three seconds, opening new ports and closing released ones. The loop
     * ends when the thread is interrupted or serial support is unavailable.
     * This method should never be invoked explicitly by the user.
     */
    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                dispatch();
                // Sleeps only after a full scan, so scans are at least three seconds apart.
                sleep(3000);
            }
            catch (NoClassDefFoundError ex) {
                Log.severeWithCause("Serial support disabled.", ex);
                break;
            }
            catch (IOException ex) {
                Log.severeWithCause("Failed to get port list, check SerialIO " +
                "setup", ex);
                break;
            }
            catch (InterruptedException ex) {
                break;
            }
        }
    }

    private void dispatch() throws IOException {
        String portname;
        boolean portExists;
        SerialPortLocal port;
        SerialConfig config;
        String[] portlist;
        Integer integer;
        int failCount;
        boolean segmentOk;
        boolean inFilter;

        // Get list of serial ports in the system
        portlist = SerialPortLocal.getPortList();

        // Go through list
        for (int i = 0 ; i < portlist.length ; i++) {
            portname = portlist[i];

            // A port in back-off is skipped whether or not it passes the filter, and an open port
            // is never in this map.
            if ((integer = failureCounts.get(portname)) != null) {
                failCount = integer.intValue();
                failCount++;
                failureCounts.put(portname, Integer.valueOf(failCount));
                if (failCount > 20) {
                    // Once the count exceeds 20 the entry is removed, so the port is tried again
                    // on the next scan, about one minute after it failed.
                    failureCounts.remove(portname);
                }
                continue;
            }

            segmentOk = true;
            if (portFilter != null) {
                inFilter = portFilter.contains(portname);
                // A port passes if it is listed in an inclusive filter, or not listed in an
                // exclusive one.
                segmentOk = filterInclude && inFilter ||
                        (!filterInclude && !inFilter);
            }

            portExists = portsByName.containsKey(portname);
            // No port, but port name passes filter?
            if (!portExists && segmentOk) {
                // Set up port
                config = new SerialConfig(portname);
                // These values are codes defined by the SerialIO library and are not bit or baud
                // counts.
                config.setDataBits(3);
                config.setStopBits(0);
                config.setParity(0);
                config.setHandshake(2);
                config.setTxLen(8192);
                config.setRxLen(8192);

                try {
                    // Open port and set DTR signal
                    port = new SerialPortLocal(config);
                    // Setting DTR high signals to the attached device that the port is ready.
                    port.setDTR(true);

                    // Start sniffer thread
                    new SerialSniffer(this, port).start();

                    // Add port to collection
                    portsByName.put(portname, port);
                    Log.info("Listening on port " + portname);
                }
                catch(IOException ex) {
                    // The first open failure puts the port into back-off, starting at 1.
                    failureCounts.put(portname, new Integer(1));
                }
            }
            // We have known port, and name is closed or does not pass filter?
            else if (
                (port = portsByName.get(portname)) != null &&
                (port.getName().equals("close") || !segmentOk)
            ) {
                try {
                    Log.info("Closing port " + portname);
                    port.close();
                }
                catch (IOException ex) {
                }
                // Removed even if close threw, so the port can be reopened on a later scan.
                portsByName.remove(portname);
                Log.info("Not listening on port " + portname);
                // revisit the same port name in the next iteration
                i--;
            }
        }
    }

    /**
     * Called by a sniffer when a connection on a port comes up or goes down.
     * @param pLocal the port the event concerns
     * @param carrierUp <code>true</code> when a connection was established,
     * <code>false</code> when it was lost
     */
    public void serialEvent(SerialPortLocal pLocal, boolean carrierUp) {
        // Holds the new connection when carrier comes up, and the removed one when it goes down.
        SerialConnection connection;

        if (carrierUp) { 
            try {
                Log.info("New connection to " + pLocal.getDevName());
                // The connection takes over the port and starts its session at once.
                connection = new SerialConnection(connectionFactory, this, pLocal);
                endpointsByPort.put(pLocal, connection);
            }
            catch(Exception ex) {
                Log.severeWithCause("Failed to create local Serial connection " +
                "endpoint", ex);
            }
        }
        else {
            if ((connection = endpointsByPort.remove(pLocal)) != null) {
                Log.info("Closing connection to " + pLocal.getDevName());
                connection.closeConnection();
                Log.info("Connection closed");
            }
            // Marks the port for the next dispatch scan to close and remove. This happens even if
            // no connection was registered.
            pLocal.setName("close");
        }
    }
}
