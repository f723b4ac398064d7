// Stand-in for the proprietary Serialio library (not on Maven Central): the settings of one serial
// port, with the members the RSF server calls. SerialPortLocal applies them through jSerialComm.
package Serialio;

public class SerialConfig {

    final String portName;
    // Codes as the callers give them: data bits 0..3 = 5..8 bits; stop bits 0 = one, 1 = two;
    // parity 0 none, 1 odd, 2 even; handshake 0 none, 1 XON/XOFF, 2 RTS/CTS, 3 DSR/DTR.
    int dataBits = 3;
    int stopBits;
    int parity;
    int handshake;
    int txLen;
    int rxLen;

    public SerialConfig(String portName) {
        this.portName = portName;
    }

    public void setDataBits(int code) {
        dataBits = code;
    }

    public void setStopBits(int code) {
        stopBits = code;
    }

    public void setParity(int code) {
        parity = code;
    }

    public void setHandshake(int code) {
        handshake = code;
    }

    public void setTxLen(int len) {
        txLen = len;
    }

    public void setRxLen(int len) {
        rxLen = len;
    }
}
