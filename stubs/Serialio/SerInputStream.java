// Stand-in for the proprietary Serialio library (not on Maven Central): the input of a serial
// port, handed on to jSerialComm. A read that times out throws an IOException.
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream {

    private final SerialPortLocal port;
    private final InputStream in;

    public SerInputStream(SerialPortLocal port) {
        this.port = port;
        this.in = port.port.getInputStream();
    }

    /**
     * Blocking reads wait for data up to the receive timeout (0 = without limit); otherwise a read
     * returns what is there.
     */
    public void setNativeBlock(boolean block) {
        if (!block) {
            port.port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, port.timeoutTx);
        } else {
            port.applyTimeouts();
        }
    }

    public void setRcvTimeout(int ms) {
        port.setTimeoutRx(ms);
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }
}
