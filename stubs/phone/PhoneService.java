// Stand-in phone (not product code): the code that serves one of the stand-in phone's services.
package phone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves one opened channel of a service. Each service is one class implementing this, registered
 * by one line in <code>Phone.services()</code>.
 */
public interface PhoneService {

    /**
     * Serves the channel on a thread of its own. <code>in</code> gives the client's bytes and
     * throws EOFException once the channel is closed; what is written to <code>out</code> reaches
     * the client on <code>flush()</code>. When this returns or throws, the phone closes the channel.
     */
    void serve(InputStream in, OutputStream out) throws IOException;
}
