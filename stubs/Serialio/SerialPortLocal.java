// Stand-in for the proprietary Serialio library (not on Maven Central): a local serial port, with
// the members the RSF server calls, handed on to jSerialComm for real ports.
package Serialio;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

public class SerialPortLocal {

    private static final int[] FLOW = {
        SerialPort.FLOW_CONTROL_DISABLED,
        SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED,
        SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED,
        SerialPort.FLOW_CONTROL_DSR_ENABLED | SerialPort.FLOW_CONTROL_DTR_ENABLED };

    final SerialPort port;
    private final String devName;
    private String name;
    int timeoutRx;
    int timeoutTx;

    public SerialPortLocal(SerialConfig config) throws IOException {
        try {
            port = SerialPort.getCommPort(config.portName);
        } catch (RuntimeException exc) {
            throw new IOException("No serial port " + config.portName, exc);
        }
        port.setComPortParameters(115200, config.dataBits + 5,
                config.stopBits == 1 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT,
                config.parity == 1 ? SerialPort.ODD_PARITY : config.parity == 2 ? SerialPort.EVEN_PARITY : SerialPort.NO_PARITY);
        port.setFlowControl(FLOW[config.handshake & 3]);
        if (!port.openPort()) {
            throw new IOException("Cannot open serial port " + config.portName);
        }
        devName = config.portName;
        name = config.portName;
    }

    public static String[] getPortList() throws IOException {
        SerialPort[] ports = SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            names[i] = ports[i].getSystemPortName();
        }
        return names;
    }

    public void setDTR(boolean on) {
        if (on) {
            port.setDTR();
        } else {
            port.clearDTR();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevName() {
        return devName;
    }

    public void close() throws IOException {
        if (!port.closePort()) {
            throw new IOException("Cannot close serial port " + devName);
        }
    }

    public void setTimeoutRx(int ms) {
        timeoutRx = ms;
        applyTimeouts();
    }

    public void setTimeoutTx(int ms) {
        timeoutTx = ms;
        applyTimeouts();
    }

    void applyTimeouts() {
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, timeoutRx, timeoutTx);
    }

    /**
     * @return the state of the carrier detect (DCD) line.
     */
    public boolean sigCD() throws IOException {
        return port.getDCD();
    }
}
