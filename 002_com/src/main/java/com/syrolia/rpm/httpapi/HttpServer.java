package com.syrolia.rpm.httpapi;

import com.syrolia.log.Log;
import com.syrolia.rpm.ui.ApiMainWindow;
import com.syrolia.rsf.connectivity.TcpDispatcherThread;

/**
 * HTTP server for the API.
 * Uses a dispatcher thread and a callback mechanism to manage HTTP requests.
 */
public final class HttpServer {

    ApiMainWindow ui;
    
    private int basePort = 8000;
    private int maxPort = 8100;

     // the port range arguments are not used, the fixed range above applies
     public HttpServer(int aPortRangeStart, int aPortRangeEnd,
                       ApiMainWindow aUI) {


        this.ui = aUI;
    }

    /**
     * Tries ports 8000 to 8100 inclusive and keeps the first dispatcher that starts. Any exception
     * moves on to the next port. Total failure is only logged and never thrown to the caller.
     */
    public void start() {
        HttpProtocolFactory factory = new HttpProtocolFactory(this);

        int port = basePort;
        boolean success = false;

        while (!success && port <= maxPort) {
            try {
                TcpDispatcherThread dispatcher = new TcpDispatcherThread(factory, port);                
                dispatcher.start();
                success = true;
            }
            catch (Exception ex) { }

            port++;
        }

        if (!success) {
            Log.severe("Failed opening a port for the HTTP API, tried range " + basePort + "-" + maxPort);
        }

    }

}
