package com.syrolia.rsf.core;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection over an input and an output stream. It runs a receive thread
 * that passes incoming data to the protocol handler and a transmit thread that
 * writes queued messages.
 * 
 */
public final class Connection {

    // Protocol handler
    ProtocolHandler handler;

    // Input thread
    private Thread readThread;

    // Output thread
    private Thread writeThread;

    // Receive queue
    private BlockingMessageQueue<Message> receiveQueue;

    // Send queue
    BlockingMessageQueue<Message> sendQueue;

    // Input stream
    private CountingInputStream input;

    // Output stream
    private CountingOutputStream output;

    // Running flag
    private boolean running = false;

    // Connection name
    private String name = "";

    /**
     * Creates a new connection.
     * 
     * @param in
     *            Input stream to use. Must not be null.
     * @param out
     *            Output stream to use. Must not be null.
     * @param protocolHandler
     *            Protocol handler to attach.
     */
    public Connection(InputStream in, OutputStream out, ProtocolHandler protocolHandler) {

        // Attach the protocol handler to this connection
        handler = protocolHandler;
        // The handler gets the connection before anything else is built, so setConnection must not
        // use the streams or threads.
        handler.setConnection(this);

        // Set up streams
        input = new CountingInputStream(in);
        // Output is buffered; TransmitLoop flushes after each message.
        output = new CountingOutputStream(new BufferedOutputStream(out));

        // Receive queue
        receiveQueue = new BlockingMessageQueue(2, 500);

        // Send queue
        sendQueue = new BlockingMessageQueue(2, 500);

        // Receive loop, passes the input to the protocol handler
        readThread = new Thread(new ReadLoop(this, input), "RSF-Rx-client");
        // Daemon threads do not keep the JVM alive after the application ends.
        readThread.setDaemon(true);

        // Send loop, take messages from the output queue and write them out
        writeThread = new Thread(new TransmitLoop(this, output), "RSF-Tx-client");
        // The writer is a daemon too, so neither loop keeps the JVM alive.
        writeThread.setDaemon(true);
    }

    /**
     * Sets the name of the connection to something more meaningful than
     * 'client'.
     * 
     * @param name
     *            Connection name.
     */
    public final void setName(String name) {
        // A null name is ignored, which keeps the previous name and thread names.
        if (name != null) {
            this.name = name;
            readThread.setName("RSF-Rx-" + name);
            writeThread.setName("RSF-Tx-" + name);
        }
    }

    /**
     * Starts the read and write loop threads.
     */
    public final void start() {

        // running is set before onConnect, so a handler that sends from onConnect sees a live
        // connection; its messages wait in the queue until the write thread starts.
        running = true;
        // onConnect runs on the caller's thread before either loop starts.
        handler.onConnect();

        readThread.start();
        writeThread.start();
    }

    /**
     * Notifies the protocol handler, stops the read thread, closes the receive
     * queue, waits briefly for the send queue to drain, stops the write thread
     * and closes the send queue.
     */
    public final void disconnect() {

        // Only the first call acts, so a disconnect from both loops and from outside tears down
        // once.
        if (this.running) {

            // The flag is cleared before anything else, so a disconnect re-entered from a loop or
            // from the handler returns at once.
            this.running = false;
            // The handler is told first, while the send queue still accepts and can flush its last
            // messages.
            handler.onDisconnect();

            // The read thread is stopped and joined before the receive queue is closed.
            this.readThread.interrupt();
            try {
                // An interrupted join is ignored and the teardown goes on.
                this.readThread.join();
            } catch (InterruptedException exc) {
            }

            // The receive queue is closed only after the reader has stopped, so nothing is added
            // to a closed queue.
            this.receiveQueue.close();
            // Queued output gets up to 500 ms to be written before the writer is interrupted.
            this.sendQueue.awaitDrain(500);

            // The interrupt ends the writer's wait on the send queue.
            this.writeThread.interrupt();
            try {
                this.writeThread.join();
            } catch (InterruptedException exc) {
            }

            // Closing drops any message still queued after the writer stopped.
            this.sendQueue.close();
        }
    }

    /**
     * Returns the up/down state of the connection simply by asking the run flag
     * (which is updated as a disconnect occurs).
     * 
     * @return <code>true</code> if the connection is up, otherwise
     *         <code>false</code>.
     */
    public final boolean isRunning() {
        // False before start and after disconnect. A connection cannot be restarted, because a
        // Thread can be started only once.
        return running;
    }

    /**
     * Sends a message over the connection.
     * 
     * @param m
     *            Message to be transmitted.
     * @see Message
     */
    public final void send(Message m) {
        // put may wait up to 500 ms when two or more messages are queued, then adds anyway;
        // enqueue never waits.
        sendQueue.put(m);
    }

    /**
     * Enqueues a message for transmission.
     * 
     * @param m
     *            Message to be transmitted.
     * @see Message
     */
    public final void enqueue(Message m) {
        // add never waits, even with two or more messages queued.
        sendQueue.add(m);
    }

    /**
     * Enqueues a message for transmission. No action is taken if the last
     * message in the queue is of the same class.
     * 
     * @param m
     *            Message to be transmitted.
     * @see Message
     */
    public final void enqueueIfNewType(Message m) {
        // Only the last queued message's class is compared, so an older message of the same type
        // further back does not stop the add.
        sendQueue.addIfDifferentType(m);
    }

    /**
     * Gets the first message from the receive queue, or waits if the queue is
     * empty.
     * 
     * @return Message object from the receive queue.
     * @throws InterruptedException
     *             If interrupted or the queue is closed.
     */
    public final Message takeReceived() throws InterruptedException {
        // Once the queue is closed, this throws InterruptedException instead of waiting.
        return receiveQueue.take();
    }

    /**
     * Adds a message to the receive queue.
     * 
     * @param msg
     *            Message to add.
     */
    public final void addReceived(Message msg) {
        // Same rule as send: waits up to 500 ms when full, then adds anyway.
        receiveQueue.put(msg);
    }

    /**
     * Returns the name of the connection. Default is an empty string.
     * 
     * @return Connection name.
     */
    public final String getName() {
        // Stays "" unless setName is given a non-null name.
        return name;
    }
}
