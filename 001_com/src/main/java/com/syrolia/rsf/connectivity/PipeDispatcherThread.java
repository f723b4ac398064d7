package com.syrolia.rsf.connectivity;

import com.syrolia.log.Logger;
import com.syrolia.rsf.core.SessionFactory;

import java.io.IOException;

/**
 * Thead loop for accepting incoming "pipe" connections.
 */

public class PipeDispatcherThread extends Thread
{
    /**
     * Session factory.
     */

    private final SessionFactory factory;

    /**
     * Constructor.
     *
     * @param aFactory session factory
     */

    public PipeDispatcherThread(final SessionFactory aFactory)
    {
        super("RSF-PipeDispatcher");

        // Daemon, so this loop never keeps the JVM alive on its own.
        setDaemon(true);

        factory = aFactory;
    }

    /**
     * Runs waiting and handling thread.
     */

    public void run()
    {
        while(!isInterrupted())
        {
            try
            {
                // Each connected pipe instance gets its own PipeConnection, which is not kept
                // here.
                new PipeConnection(factory, PipeWin32.connectInstance());
            }
            catch(IOException e)
            {
                // After a failure the loop tries to connect again at once, with no delay.
                Logger.error("Failed to connect new pipe instance",
                           e);
            }
        }
    }

    /**
     * Starts pipe dispatcher thread.
     *
     * @param aFactory session factory
     * @return dispatcher object
     */

    public static Thread start(final SessionFactory aFactory)
    {
        // Stays null when pipes are unsupported, so callers must accept a null result.
        Thread dispatcher = null;

        if(PipeWin32.isSupported())
        {
            dispatcher = new PipeDispatcherThread(aFactory);
            dispatcher.start();
        }
        else
        {
            Logger.info("Win32 pipe support disabled.");
        }

        return dispatcher;
    }
}
