package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;
import com.syrolia.rsf.client.service.PduRegistry;
import com.syrolia.rsf.core.Protocol;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements the protocol used by the debug log clients to communicate with 
 * the remote debug service.
 */
public final class DebugLogProtocol extends Protocol {
    private PduRegistry decoder = new PduRegistry();
    DebugLogListener listener;
    private DebugLogProtocol$WaitResponseState waitResponseState;
    DebugLogProtocol$IdleState idleState;
    boolean timedOut;
    
    TimeoutListener timer;

    /**
     * Creates a new {@link DebugLogProtocol}.
     * 
     * @param listener  The object to notify on receipt of events. 
     */
    public DebugLogProtocol(DebugLogListener listener) {
        this.listener = listener;
        
        // Each request gets 5000 ms before TimeoutListener sets timedOut and wakes the waiting
        // thread. It runs on its own thread, as the waiting thread may be the event thread.
        timer = new TimeoutListener(this);

        waitResponseState = new DebugLogProtocol$WaitResponseState(this);
        idleState = new DebugLogProtocol$IdleState(this);
        
        // Register all expected PDUs
        decoder.register(new LogEntry());
        decoder.register(new LogData());
        decoder.register(new Heartbeat());
        decoder.register(new ErrorResponse());
    }
    
    /** {@inheritDoc} */
    @Override
    public final Pdu readMessage(DataInputStream in) throws IOException {
        return decoder.read(in);
    }

    /** {@inheritDoc} */
    @Override
    public final void onConnect() {
        open();
    }

    /** {@inheritDoc} */
    @Override
    public final void onDisconnect() {
        close();
    }
    
    /**
     * Requests that the remote side start sending the lines of a single
     * log. Blocks until the request is complete.
     * 
     * @param logName       The name of the log to start.
     * @throws IOException  Thrown if the operation times out or is rejected
     *                      by the remote side.
     */
    public final void startLog(String logName) throws IOException {
        // Requests are made only from idle. In any other state the call returns at once without
        // sending and without throwing.
        if (getState() instanceof DebugLogProtocol$IdleState) {
            StartLogRequest startLog = new StartLogRequest();
            startLog.setMessage(logName);
            
            // Entering the wait state sends the request and blocks this thread until a response
            // arrives or the timer fires.
            changeState(waitResponseState, startLog);
            
            // The timeout check comes first, because after a timeout the stored response may be
            // missing or left over from an earlier request.
            checkTimedOut();

            // Should be an ACK response
            Pdu pdu = waitResponseState.response;
            checkRejection(pdu);
        }
    }
    
    /** 
     * Requests that the entire contents of a single log be cleared. Blocks
     * until the request is complete.
     * 
     * @param logName       The name of the log to clear.
     * @throws IOException  Thrown if the operation times out or is rejected
     *                      by the remote side.
     */
    public final void clearLog(String logName) throws IOException {
        // This follows the same blocking request pattern as startLog, with the same silent no-op
        // when the protocol is not idle.
        if (getState() instanceof DebugLogProtocol$IdleState) {
            ClearLogRequest clearLog = new ClearLogRequest();
            clearLog.setLogName(logName);
            
            changeState(waitResponseState, clearLog);
            
            checkTimedOut();

            // Should be an ACK response
            Pdu pdu = waitResponseState.response;
            checkRejection(pdu);
        }
    }

    /**
     * Sends a {@link StopLogRequest} for the specified log without waiting
     * for a response.
     * 
     * @param logName   The name of the log.
     */
    public final void sendStopRequest(String logName) {
        // This is fire and forget. No state change is made and no timer is started, so any reply
        // arrives in idle and goes through its normal handling.
        if (getState() instanceof DebugLogProtocol$IdleState) {
            StopLogRequest stopRequest = new StopLogRequest();
            stopRequest.setMessage(logName);
            connection.send(stopRequest);
        }
    }
    
    /**
     * Asynchronously starts the protocol.
     */
    public final void open() {
        DebugLogProtocol$OpenState openState = new DebugLogProtocol$OpenState(this);
        changeState(openState, null);
    }
    
    /**
     * Asynchronously closes the protocol.
     */
    public final void close() {
        DebugLogProtocol$ClosedState closedState = new DebugLogProtocol$ClosedState(this);
        changeState(closedState, null);
    }
    
    /**
     * Causes the current thread to wait to be notified that the
     * remote operation is complete.
     */
    final synchronized void awaitResponse() {
        try {
            // An interrupt ends the wait early with no flag set, so the caller goes on to read
            // whatever response is stored.
            wait();
        } catch (InterruptedException e) { 
            // Ignore this
        }
    }
    
    /**
     * Signals that the operation is complete.
     */
    final synchronized void signalResponse() {
        // This is called from both the receive path and the timer thread. Whichever comes first
        // wakes the waiter.
        notifyAll();
    }
    
    /**
     * Checks to see if the specified {@link Pdu} is a 
     * {@link ErrorResponse}. If it is, then the operation was rejected 
     * during processing by the remote side.
     * 
     * @param pdu           The PDU to check.
     * @throws IOException  Thrown if the operation was rejected.
     */
    private static void checkRejection(Pdu pdu) throws IOException {
        if (pdu instanceof ErrorResponse) {
            ErrorResponse error = (ErrorResponse)pdu;
            throw new IOException("Operation rejected " + 
                error.getErrorCode());
        }
    }
    
    /** 
     * Checks to see if the operation timed out.
     * 
     * @throws IOException      Thrown if the operation timed out.
     */
    private void checkTimedOut() throws IOException {
        if (timedOut) {
            throw new IOException("Operation timed out");
        }
    }
}
