package com.syrolia.rsf.connectivity;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.ProtocolFactory;

import java.io.IOException;

/**
 * Pipe dispatcher thread for accepting incoming connections on the Win32 named pipe.
 * Each accepted pipe instance is handed on to a new PipeSession.
 * <p>The thread runs until it is interrupted.
 */
public class PipeDispatcherThread extends Thread {
    /**
     * Passed unchanged to every PipeSession, so all pipe clients share one protocol factory.
     */
    private final ProtocolFactory connectionFactory;

    /**
     * Class constructor, create and initialize pipe dispatcher.
     * @param factory the class descriptor for the protocol to use for new connections
     */
    public PipeDispatcherThread(ProtocolFactory factory) {
        super("RSF-PipeDispatcher");
        // Daemon, so this thread never keeps the JVM alive once the other threads have ended.
        this.setDaemon(true);
        connectionFactory = factory;
    }

    /**
     * This method is called by the system to give a task to a thread.
     * Implements a loop that waits for a connection on the named pipe and
     * passes each accepted pipe handle on to a new PipeSession.
     * This method should never be called explicitly by the program code.
     */
    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // acceptPipe blocks until a client connects; the session starts its own connection
                // thread, so the loop can accept the next client at once.
                new PipeSession(connectionFactory, PipeWin32.acceptPipe());
            }
            catch (IOException ex) {
                // A failed accept is logged and the loop retries at once, with no pause between
                // attempts.
                Log.severeWithCause("Failed to connect new pipe instance", ex);
            }
        }
    }

    /**
     * Instantiates and starts the PipeDispatcherThread if the native Win32 pipe
     * library can be loaded. The return value indicates if the listening thread
     * was started or not.
     * @param connectionFactory the class descriptor for the protocol to use for new connections
     * @return the running dispatcher thread, or <code>null</code> if Win32 pipe support is disabled
     */
    public static Thread start(ProtocolFactory connectionFactory) {
        PipeDispatcherThread thread;

        // isSupported loads the native library, so no native method may be called before this
        // check passes.
        if (PipeWin32.isSupported()) {
            thread = new PipeDispatcherThread(connectionFactory);
            thread.start();
            return thread;
        }
        else {
            Log.info("Win32 pipe support disabled.");
            // Callers must handle null, which means no pipe listener is running.
            return null;
        }
    }
}
