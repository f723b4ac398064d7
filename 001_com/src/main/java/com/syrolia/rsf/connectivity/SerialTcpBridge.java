/*
 * Polls the serial port list every 3 seconds. For each port whose name marks it as USB and has no
 * entry yet, it starts a Python bridge process and a SerialTcpBridgeSniffer thread that waits for
 * that process. The bridges map, keyed by port name, holds the shared state: an entry blocks a
 * second launch until stopPort removes it.
 */
package com.syrolia.rsf.connectivity;

import Serialio.SerialPortLocal;

import com.syrolia.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread loop for starting serial-to-TCP bridge processes for USB serial
 * ports.
 */

public final class SerialTcpBridge extends Thread
{
  private final Map<String, Process> bridges;

  /**
   * Constructor.
   */

  public SerialTcpBridge()
  {
    super("RSF-SerialTcpBridge");

    setDaemon(true);

    bridges = new HashMap<String, Process>();
  }

  /**
   * Runs waiting and handling thread.
   */

  public final void run()
  {
    while(!interrupted())
    {
      try
      {
        scan:
        {
          // get a list of all available serial ports
          String[] portList;
          try
          {
            portList = SerialPortLocal.getPortList();
          } catch (IOException err)
          {
            Logger.warn("Failed to get port list, check SerialIO setup");
            // The flag set here makes the later sleep throw at once. Its handler sets the flag
            // again, so the loop test ends the thread.
            interrupt();
            break scan;
          }

          if (portList.length == 0)
          {
              Logger.info("No serial ports found");
              // With no ports there is nothing to scan, and the sleep then throws as above, so the
              // thread stops.
              interrupt();
          }

          for (int i = 0, portListLength = portList.length; i < portListLength; i++)
          {
            String port = portList[i];

            // check for ports to be USB
            boolean usbPort = port.startsWith("usb") ||
                              port.startsWith("SerialPort");

            if (usbPort && !bridges.containsKey(port))
            {
              try
              {
                String []command = {
                    "python",
                    "bridge.py",
                    "--port=/dev/cu." + port
                };

                Runtime runtime = Runtime.getRuntime();
                // If exec throws, the port is not added to the map, so the next scan tries it
                // again.
                Process process = runtime.exec(command, null);
                bridges.put(port, process);

                // start reporting the state of the bridge

                Thread sniffer = new SerialTcpBridgeSniffer(process, port, this);
                sniffer.start();
                Logger.info("Listening on port /dev/cu." + port);
              }
              catch(IOException e)
              {
              }
            }
          }
        }

        Thread.sleep(3000);
      } catch (NoClassDefFoundError err)
      {
        Logger.warn("Serial support disabled, check classpath");
        // No sleep follows here, so the flag stays set and the loop exits.
        interrupt();
      }
      catch(InterruptedException interruptedexception)
      {
        // sleep clears the flag; restore it so that the loop ends
        interrupt();
      }
    }
  }

  public final void stopPort(String port)
  {
    if (bridges.containsKey(port))
    {
      Logger.info("Not listening on /dev/cu." + port);
      // Once the entry is removed, the next scan can start a new bridge for this port if it is
      // still listed.
      bridges.remove(port);
    }
  }
}
