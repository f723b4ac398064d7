package com.syrolia.rsf.connectivity;

/**
 * Thread class waiting for a serial-TCP bridge process to end.
 */

public final class SerialTcpBridgeSniffer extends Thread
{
  private static int instanceCount = 0;

  /**
   * The bridge process.
   */
  private final Process process;

  private final String portName;

  /**
   * The bridge thread that started the process.
   */

  private final SerialTcpBridge bridge;

  /**
   * Constructor.
   *
   * @param process serial-TCP bridge process
   * @param portName port name
   * @param bridge bridge thread
   */

  public SerialTcpBridgeSniffer(final Process process, final String portName,
                                final SerialTcpBridge bridge)
  {
    // The shared counter gives each thread a distinct name.
    super("RSF-SerialTcpBridgeSniffer-" + instanceCount++);

    setDaemon(true);
    this.process = process;
    this.portName = portName;
    this.bridge = bridge;
  }

  /**
   * Runs the sniffing loop.
   */

  public final void run()
  {
    try
    {
      // wait for the end of the process
      this.process.waitFor();
    } catch (InterruptedException e)
    {
      // An interrupted wait kills the bridge process.
      this.process.destroy();
    }
    // Runs on both paths, so the next scan of SerialTcpBridge starts a new bridge for the port.
    this.bridge.unregisterPort(portName);
  }
}
