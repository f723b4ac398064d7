package com.syrolia.rsf.connectivity;

import Serialio.SerialPortLocal;

import com.syrolia.log.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the dispatcher thread that polls the serial ports of the system and
 * starts a bridge process (<code>python bridge.py</code>) for each
 * /dev/cu.usb* or /dev/cu.SerialPort* device.
 * <p>The thread will continue to run until it is interrupted.
 */
public final class SerialTcpBridge extends Thread {
    /**
     * Keyed by port name without the /dev/cu. prefix. An entry exists from process start until
     * BridgeProcessMonitor unregisters it.
     */
    private final Map<String, Process> bridgeProcesses;

    /**
     * Class constructor, create and initialize dispatcher.
     */
    public SerialTcpBridge() {
        super("RSF-SerialTcpBridge");
        setDaemon(true);
        bridgeProcesses = new HashMap<String, Process>();
    }

    /**
     * This method is called by the system to give a task to a thread.
     * <p>Implements a loop that scans the serial ports every three seconds and
     * starts a bridge process, watched by a BridgeProcessMonitor, for every
     * new matching device. The loop stops when no ports are found or the
     * port list cannot be read.
     * This method should never be invoked explicitly by the user.
     */
    @Override
    public final void run() {
        String[] portlist;
        Process bridgeProcess;
        String portname;

        // Loop forever, unless interrupted
        while (!interrupted()) {
            try {
                // Get list of serial ports in the system
                try {
                    portlist = SerialPortLocal.getPortList();
                } catch (IOException ex) {
                    Log.severe("Failed to get port list, check SerialIO " +
                    "setup");
                    // Ends the loop: continue re-tests interrupted(), which is now true.
                    interrupt();
                    continue;
                }
                
                // An empty port list stops the bridge permanently, even if devices are plugged in
                // later.
                if (portlist.length == 0) {
                    Log.info("No serial ports found");
                    interrupt();
                    continue;
                }

                // Go through list
                for (int i = 0 ; i < portlist.length ; i++) {
                    portname = portlist[i];
                    // Names are matched without the /dev/cu. prefix, which is added back in the
                    // command line.
                    if (
                        !portname.startsWith("usb") && !portname.startsWith("SerialPort")
                    ) {
                        continue;
                    }

                    if (bridgeProcesses.containsKey(portname)) {
                        // Unchanged/known device
                        continue;
                    }
                    
                    // New device! Set up bridge!
                    
                    try {
                        // python and bridge.py are resolved against the PATH and the working
                        // directory of this process.
                        String[] cmdarray = { "python", "bridge.py", "--port=/dev/cu." + portname };
                        
                        Runtime runtime = Runtime.getRuntime();
                        // Null environment means the child inherits this process's environment.
                        bridgeProcess = runtime.exec(cmdarray, null);

                        // Add bridge process to internal list, 
                        bridgeProcesses.put(portname, bridgeProcess);

                        // Start bridge process watcher
                        new BridgeProcessMonitor(bridgeProcess, portname, this).start();
                        Log.info("Listening on port /dev/cu." + portname);
                    } catch (IOException eex) {
                        // bridge process could not be started, ignored
                    }
                }

                // Sleep 3 seconds before resuming port dispatching job.
                sleep(3000);
            } catch (NoClassDefFoundError ex) {
                Log.severe("Serial support disabled, check classpath");
                interrupt();
            } catch (InterruptedException ex) { interrupt(); }
        }
    }
    
    /**
     * Removes an entry about a bridge process for the given
     * port name from the internal bridge process list.
     * 
     * Should be called whenever the bridge process has stopped.
     * 
     * @param portname the port name of the port to unregister
     */
    public final void unregisterPort(String portname) {
        // Called from monitor threads while run() uses the same HashMap without locking.
        if (bridgeProcesses.containsKey(portname)) {
            Log.info("Not listening on /dev/cu." + portname);
            bridgeProcesses.remove(portname);
        }
    }
}
