// Stand-in for a phone (not product code): connects to the RSF server over TCP, registers and serves its services.
package phone;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.Version;
import com.syrolia.rsf.serial.ChannelAssignMessage;
import com.syrolia.rsf.serial.ChannelOpenMessage;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.CommandRegistry;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectChannelMessage;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.serial.ReadyMessage;
import com.syrolia.rsf.serial.RelayRequest;
import com.syrolia.rsf.serial.ResendRequest;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A phone on the RSF server as a device: it answers the server's ReadyMessage with its
 * registration (serial, firmware, version 4.18.1800, tags), announces each of its services, keeps
 * the link alive with heartbeats, and hands each channel the server opens to the service's code.
 * <p>Usage: <code>java -cp "target/classes:target/lib/*" phone.Phone [host] [port]</code>
 * (default localhost 1200).
 */
public final class Phone extends Protocol {

    public static final String SERIAL = "350000000001200";
    public static final String FIRMWARE = "StandIn-1.0";
    public static final String VERSION = "4.18.1800";
    public static final String TAGS = "standin,phone";

    /**
     * The services this phone announces, each with the code that serves it. A new service is one
     * line here.
     */
    public static Map<String, PhoneService> services() {
        Map<String, PhoneService> services = new LinkedHashMap<>();
        services.put("ScreenAccess", new PhoneScreen(new PhoneEvents()));
        services.put("Events", ((PhoneScreen) services.get("ScreenAccess")).events);
        services.put("DebugLog", new DebugLogService());
        services.put("FileTransfer", new FileService());
        return services;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1200;
        Phone phone = new Phone(host, port, SERIAL, services());
        phone.start();
        Runtime.getRuntime().addShutdownHook(new Thread(phone::close));
        phone.ended.await();
    }

    private final String host;
    private final int port;
    private final String serial;
    private final Map<String, PhoneService> services;
    private final CommandRegistry messages = new CommandRegistry();
    private final Map<Integer, String> slots = new ConcurrentHashMap<>();
    private final Map<Integer, PhoneChannel> channels = new ConcurrentHashMap<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private Socket socket;

    public Phone(String host, int port, String serial, Map<String, PhoneService> services) {
        this.host = host;
        this.port = port;
        this.serial = serial;
        this.services = services;
        messages.register(new ReadyMessage());
        messages.register(new ConnectAckMessage());
        messages.register(new DisconnectMessage());
        messages.register(new ChannelAssignMessage());
        messages.register(new ChannelOpenMessage());
        messages.register(new InfoCommand());
        messages.register(new DisconnectChannelMessage());
        messages.register(new ResendRequest());
        messages.register(new HeartbeatMessage());
        messages.register(new CloseRequest());
    }

    /**
     * Connects to the server; registration follows when the server is ready.
     */
    public void start() throws IOException {
        socket = new Socket(host, port);
        Connection conn = new Connection(socket.getInputStream(), socket.getOutputStream(), this);
        conn.setName("Phone-" + serial);
        conn.start();
        Log.info("Phone " + serial + " connected to " + host + ":" + port);
    }

    /**
     * Leaves the server: sends CloseRequest and drops the link.
     */
    public void close() {
        if (connection != null && connection.isRunning()) {
            connection.send(new CloseRequest());
            try {
                ended.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException exc) {
                // closing anyway
            }
            onDisconnect();
        }
    }

    @Override
    public Message readMessage(DataInputStream in) throws IOException {
        return messages.read(in);
    }

    public void onConnect() {
        changeState(new Registering(), null);
    }

    public void onDisconnect() {
        changeState(new Ended(), null);
    }

    void channelClosed(int slot) {
        channels.remove(slot);
    }

    /**
     * Waits for the server's ready message, registers, and waits for the acknowledgement.
     */
    private final class Registering extends ProtocolState {
        private boolean sent;

        @Override
        public void onMessage(Message msg) {
            if (msg instanceof ReadyMessage && !sent) {
                sent = true;
                KeyValueRequest req = new KeyValueRequest();
                req.put("Type", "Device");
                req.put("Serial", serial);
                req.put("Firmware", FIRMWARE);
                req.put("MachineId", "0");
                req.put("Bearer", "TCP");
                req.put("Version", VERSION);
                req.put("Tags", TAGS);
                connection.send(req);
            } else if (msg instanceof ConnectAckMessage) {
                changeState(new Online(), null);
            } else if (msg instanceof DisconnectMessage) {
                Log.severe("Phone " + serial + ": registration refused");
                onDisconnect();
            }
        }
    }

    /**
     * Registered: announces the services, then opens, feeds and closes their channels.
     */
    private final class Online extends AbstractProtocol$AbstractTimeoutableState {
        Online() {
            super(Phone.this);
        }

        @Override
        public void onEnter(Message msg) {
            super.onEnter(msg);
            Log.info("Phone " + serial + " registered");
            for (String name : services.keySet()) {
                connection.send(new RelayRequest(name, "", new Version(VERSION)));
            }
        }

        @Override
        public void onMessage(Message msg) {
            super.onMessage(msg);
            if (msg instanceof ChannelAssignMessage) {
                ChannelAssignMessage assign = (ChannelAssignMessage) msg;
                slots.put(assign.getChannel(), assign.getServiceName());
            } else if (msg instanceof ChannelOpenMessage) {
                int slot = ((ChannelOpenMessage) msg).getChannel();
                String name = slots.get(slot);
                if (name != null) {
                    Log.info("Phone " + serial + ": channel " + slot + " opened for " + name);
                    PhoneChannel channel = new PhoneChannel(Phone.this, slot, name, services.get(name));
                    channels.put(slot, channel);
                    channel.start();
                }
            } else if (msg instanceof InfoCommand) {
                PhoneChannel channel = channels.get(((InfoCommand) msg).getChannel());
                if (channel != null) {
                    channel.receive(((InfoCommand) msg).getData());
                }
            } else if (msg instanceof DisconnectChannelMessage) {
                PhoneChannel channel = channels.get(((DisconnectChannelMessage) msg).getChannel());
                if (channel != null) {
                    Log.info("Phone " + serial + ": channel " + ((DisconnectChannelMessage) msg).getChannel() + " closed by the client");
                    channel.close(false);
                }
            } else if (msg instanceof CloseRequest) {
                onDisconnect();
            }
        }
    }

    /**
     * The link is gone: every channel ends and the socket is closed.
     */
    private final class Ended extends ProtocolState {
        @Override
        public void onEnter(Message msg) {
            for (PhoneChannel channel : channels.values()) {
                channel.close(false);
            }
            try {
                socket.close();
            } catch (IOException exc) {
                // already closed
            }
            connection.disconnect();
            Log.info("Phone " + serial + " disconnected");
            ended.countDown();
        }
    }
}
