package com.syrolia.rpm.model;

import com.syrolia.log.Log;
import com.syrolia.rpm.events.EventsService;
import com.syrolia.rpm.screenaccess.ScreenAccess;
import com.syrolia.rpm.ui.SplashScreen;
import com.syrolia.rsf.client.PortChecker;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.registry.ConnectOptions;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;
import com.syrolia.rsf.client.registry.RegistryClient;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared session data: the server connection, the screen access
 * and events services, and the current state.
 */
public final class Session {

    /** The registry client.*/
    RegistryClient registry;
    /** The screen access engine.*/
    ScreenAccess screenAccess;

    /** Data of the server host.*/
    private ConnectionParams connection;

    private EventsService eventService;

    private Device server;
    private Product clientEntries;

    /**
     * Set only by setInputEnabled; guards key forwarding and, inverted, sendKey.
     */
    boolean inputEnabled;
    /** The current state.*/
    State state;

    /**
     * Holds the keypad type passed to init, and is reset to zero on stop.
     */
    int keypadType;

    public final void setRegistries(Device server, Product clientEntries) {
        this.server = server;
        this.clientEntries = clientEntries;
    }

    public final Device getServer() {
        return server;
    }

    public final Product getClientEntries() {
        return clientEntries;
    }

    /**
     * Determines whether a name is defined, on either the server or the client.
     * @param name The name to look for.
     */
    public final boolean isKnown(String name) {
        // Throws NullPointerException if setRegistries has not been called first.
        return server.hasTag(name) || clientEntries.hasTag(name);
    }

    /**
     * Returns the non-empty tags of the client and the server, comma separated.
     */
    public final String getEntryList() {
        // Client tags come first, then server tags; duplicates are kept and empty tags skipped,
        // for example client [a, ""] and server [b] give "a,b".
        List<String> tags = new ArrayList<String>(clientEntries.getTags());
        tags.addAll(server.getTags());
        
        StringBuffer sb = new StringBuffer();
        for (String tag : tags) {
            if (tag.length() > 0) {
                sb.append(",");
                sb.append(tag);
            }
        }

        if (sb.length() > 0) {
            // Removes the leading comma the loop puts before every entry.
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }


    public final void setState(final State state) {
        // Setting a state of the same class as the current one is ignored, so enter never runs
        // twice for one class in a row.
        if (this.state == null || this.state.getClass() != state.getClass()) {
            // The new state is current before the old one exits, so what the exit closes (the
            // screen access reports its end) reaches the new state, not the one leaving.
            State old = this.state;
            this.state = state;
            if (old != null) {
                old.exit();
            }

            Log.info(Log.simpleClassName(state));
            try {
                // enter failures are logged but the new state stays current even though it may be
                // half set up.
                this.state.enter();
            } catch (Exception e) {
                Log.severeWithCause("Unable to enter new state", e);
            }
        }
    }

    public final State getState() {
        return state;
    }

    /**
     * Connects to the local server, starting it if its port is not in use.
     */
    public final void connectLocal() throws IOException {
        SplashScreen.updateStatus(Messages.getString("progress.init.connectivity"), 90);
        int port = 1200;
        // Starts an embedded server only when nothing already listens on port 1200, so a running
        // server is reused.
        if (!PortChecker.isPortInUse(port)) {
            com.syrolia.rsf.server.Main.startServer(port);
        }

        registry = new RegistryClient();
        registry.addListener(new MessageListener(this));
        connection = new ConnectionParams();
        ConnectOptions options = new ConnectOptions(connection);
        options.fetchImages = true;
        registry.connect(options);
    }

    /**
     * Connects to the first responding host from a list of server hosts.
     */
    public final void connectToServer() throws IOException {
        int inc = 0;
        // Tries each configured entry in order; every failure adds two to the splash progress, so
        // the status bar moves from 90 upward.
        for (String connectData : Config.getServers()) {
            connection = new ConnectionParams(connectData);
            String host = connection.host + ":" + connection.port;
            SplashScreen.updateStatus(Messages.getString("progress.init.connect") + " " + host, 90 + inc);

            registry = new RegistryClient();
            registry.addListener(new MessageListener(this));
            try {
                ConnectOptions options = new ConnectOptions(connection);
                options.fetchImages = true;
                registry.connect(options);
                return;
            } catch (Exception e) {
                // The failed client is closed before a new one is built for the next entry.
                registry.close();
                inc += 2;
            }
        }

        // Reached when the list is empty or every host failed.
        throw new IOException("Failed to connect to server");
    }

    /**
     * Connects to the servers given with the server= parameter, or else to the local server.
     */
    public final void startServer() throws IOException {
        if (Config.getServers().isEmpty()) {
            connectLocal();
        } else {
            connectToServer();
        }
    }

    public final ConnectionParams getAddress() {
        return connection;
    }

    public final RegistryClient getRegistry() {
        return registry;
    }

    public final void startScreenAccess(Integer deviceId) throws IOException {
        // Stopping first keeps only one screen access running and resets the keypad type.
        stopScreenAccess();
        screenAccess = new ScreenAccess(new ScreenAccessListener(this));
        screenAccess.start(connection, deviceId);
    }

    public final void stopScreenAccess() {
        keypadType = 0;
        if (screenAccess != null) {
            screenAccess.stop();
            screenAccess = null;
        }
    }

    public final ScreenAccess getScreenAccess() {
        return screenAccess;
    }

    public final int getKeypadType() {
        return keypadType;
    }

    public final void startEvents(Integer channel) throws IOException {
        // Stopping first keeps at most one events service alive.
        stopEvents();
        eventService = new EventsService(new KeyEventListener(this));
        eventService.start(connection, channel);
    }

    public final void stopEvents() {
        if (eventService != null) {
            eventService.stop();
            eventService = null;
        }
    }

    public final void setInputEnabled(final boolean enabled) {
        inputEnabled = enabled;
    }

      public final void sendKey(int code, int key) {
      // Sends the option only when key input is disabled; with no screen access started, this
      // throws NullPointerException.
      if (!inputEnabled) {
          screenAccess.setIntOption(code, key);
      }
  }

    public final void sendPoint(int code, Point point) {
        screenAccess.setPointOption(code, point);
    }
}
