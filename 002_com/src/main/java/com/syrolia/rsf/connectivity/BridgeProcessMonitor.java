package com.syrolia.rsf.connectivity;

/**
 * Bridge process monitor class used to remove an entry from the
 * bridge's internal process map when the process ends.
 */
public final class BridgeProcessMonitor extends Thread {
    /**
     * Only used to make thread names unique. The increment is not atomic, so two names can repeat
     * under concurrent construction.
     */
    private static int instanceCount = 0;
    private final Process process;
    private final String portName;
    private final SerialTcpBridge bridge;

    /**
     * Class constructor, create and initialize monitor.
     * @param process the process to monitor
     * @param portName the name of the serial port associated with the process
     * @param bridge a reference to the <code>SerialTcpBridge</code>
     */
    public BridgeProcessMonitor(Process process, String portName, SerialTcpBridge bridge) {
        super("RSF-SerialTcpBridgeSniffer-" + instanceCount++);
        setDaemon(true);
        this.process = process;
        this.portName = portName;
        this.bridge = bridge;
    }

    /**
     * This method is called by the system to give a task to a thread.
     * This method should never be invoked explicitly by the user.
     * <p>Waits for the process to end, destroying it if the wait is
     * interrupted, and then unregisters the port from the bridge.
     */
    @Override
    public final void run() {
        try {
            process.waitFor();
        } catch (InterruptedException ie) {
            // If the wait is interrupted, the process is killed so that it never runs unmonitored.
            process.destroy();
        }
        
        // Always runs, so the bridge can start a new process for this port on its next scan.
        bridge.unregisterPort(portName);
    }
}
