package com.syrolia.rsf.server;

import com.syrolia.log.Logger;
import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.Payload;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.server.data.ChannelRegistry;
import com.syrolia.rsf.server.data.Database;
import com.syrolia.rsf.server.data.Device;
import com.syrolia.rsf.server.data.DeviceStore;
import com.syrolia.rsf.server.data.Log;
import com.syrolia.rsf.server.data.ModelStore;
import com.syrolia.rsf.server.data.Service;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

/**
 * Process-wide coordinator for device connections, DevUI logins and the slot table that pairs a
 * device with one DevUI client.
 */
public final class DevUiManager {

	/**
	 * Created lazily by getInstance without locking, so first use should happen from one thread.
	 */
	private static DevUiManager instance;
	
	private final SlotTable sessions;
	private final DeviceRegistry devices;
	/**
	 * Stays null until setAuthenticator is called; login, connectService and connectDevice
	 * dereference it, so it must be set before any of them run.
	 */
	private Authenticator authenticator;
	
	private DevUiManager() {
		sessions = new SlotTable();
		devices = new DeviceRegistry();
	}
	
	/**
	 * Set the authentication policy that the devUIManager will use.
	 */
	public static void setAuthenticator(Authenticator authenticator) {
		DevUiManager manager = DevUiManager.getInstance();
		manager.authenticator = authenticator;
	}
	
	/**
	 * Gets the singleton instance of the manager.
	 */
	public static DevUiManager getInstance() {
		if (instance == null) {
			instance = new DevUiManager();
		}
		return instance;
	}
	
	public final DeviceRegistry getDevices() {
		return devices;
	}
	
	/**
	 * Process a DevUI login request.  If the user already exists, 
	 * the already loaded request is used.  Otherwise the database is checked.
	 * If everything succeeds, the user is then registered.
	 * @return true if the user was successfully authenticated
	 */
	public final synchronized boolean login(ProtocolSession session, String username, String password) {
		// Reuses a user already held in memory so that further sessions attach to the same object
		// and logoutUser can count them.
		ModelStore user = devices.getUser(username);
		if (user == null) {
			user = Database.getInstance().loadUser(username);
		}
		
		// A user not found in memory or the database reaches checkPassword as null, so the
		// Authenticator decides how that case fails.
		if (authenticator.checkPassword(user, password)) {
			// registerUser returns false for a user already logged in elsewhere; the session is
			// still added and login still succeeds, only the log line is skipped.
			if (devices.registerUser(session, user)) {
				if (!user.isSystemUser()) {
					Log.logUser(1, user + " logged in with DevUI from " + session.getRemoteAddress());
				}
			}
		}
		else {
			Log.logUser(2, "Failed to authenticate " + username + " with DevUI from " + session.getRemoteAddress());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Logout a user from the DevUI
	 * @param session session to logout
	 */
	public final synchronized void logout(ProtocolSession session) {
		// Looked up before logoutUser, which may drop the user from the registry and make it
		// unfindable afterwards.
		ModelStore user = devices.findUser(session);
		// True only when the last session of the user is removed, so a user with several DevUI
		// sessions is logged as leaving once.
		if (devices.logoutUser(session)) {
			if (!user.isSystemUser()) {
				Log.logUser(1, user + " logged out with DevUI");
			}
		}
	}
	
	/**
	 * Disconnects a DevUI client from the service on the given slot
	 * and logs the client out.
	 * @param client the client session
	 * @param slot the slot that is being disconnected
	 */
	public final synchronized void disconnectService(ProtocolSession client, int slot) {
		ClientSession session = sessions.getSession(slot);
		if (session != null) {
			// Read before releaseSecondary so the device can still be reported even though this
			// client is detached next.
			Device deviceObject = devices.getDevice(session.getPrimary());
			session.releaseSecondary(client);
			
			// Find the service bound to this slot on any connected device.
			Service service = null;
			// Slots are shared across devices, so every connected device is searched and the first
			// match is released.
			for (Device candidate : devices.getDevices()) {
				Service found = candidate.findServiceBySlot(slot);
				if (found != null) {
					service = found;
					break;
				}
			}
			if (service != null) {
				service.release();
			}
			
			ModelStore user = devices.findUser(client);
			
			if (deviceObject == null) {
				if (!user.isSystemUser()) {
					Log.logUser(1, "User " + user + " disconnected from device which was already disconnected.");
				}
			}
			else if (!user.equals(deviceObject.getOwner())) {
				if (!user.isSystemUser()) {
					Log.logUser(1, "User " + user + " disconnected from device " + deviceObject);
					// Event type 14 on connect and 15 on disconnect carry {user id, device id}.
					devices.getDispatcher().fireEvent(new ConnectionEvent(15, new Object[] {new Integer(user.getId()), new Integer(deviceObject.getId())}));
				}
				devices.notifyListeners(deviceObject);			
			}
		}
		
		// Runs whether or not the slot held a session, so a disconnect always ends the DevUI login
		// too.
		logout(client);
	}
	
	/**
	 * Connect a DevUI client to a service.
	 * The client will be allowed the use of the service and the service will
	 * be reserved to that user.
	 * @return the client session, or null if the connection failed
	 */
	public final synchronized ClientSession connectService(ProtocolSession client, int deviceId, String serviceName) {
		ModelStore user = devices.findUser(client);
		Device device = devices.findDeviceById(deviceId);
		
		if (device == null) {
			Log.logUser(2, 
				"Connection to service failed\n" + 
				user + " tried to connect to service " + serviceName + 
				" on disconnected or non-existent device " + deviceId
			);
			return null;
		}
		
		// Check to make sure we are authorized to use 
		// the device we are attempting to connect to.
		if (authenticator.canAccessDevice(user, deviceId)) {
			// Access rights alone are not enough; a current channel reservation for this device is
			// also required.
			if (!ChannelRegistry.hasReservation(user, deviceId)) {
				Log.logUser(2, 
						"Connection to service failed\n" + 
						user + " tried to connect to service " + serviceName + 
						" on device " + device +
						" without an active reservation."
					);
				return null;
			}
			
			Service service = device.getService(serviceName);
			ModelStore deviceOwner = device.getOwner();
			if (service == null) {
				Log.logUser(2, 
						"Connection to service failed\n" + 
						user + " tried to connect to non-existing service " + serviceName + 
						" on device " + device
					);
			}
			else if (deviceOwner.isActive()
					&& !deviceOwner.equals(user) 
					&& !user.isSystemUser()) {
				Log.logUser(2, 
						"Connection to service failed\n" + 
						user + " tried to connect to an available service " + serviceName + 
						" on device " + device + " that was used by " + deviceOwner
					);
			}
			else {
				ClientSession session = sessions.getSession(service.slot);
				// Only one DevUI client per slot; a second claim fails while the first is
				// attached.
				if (session.claimSecondary(client)) {
					if (!user.isSystemUser()) {
						Log.logUser(1, "User " + user + " connected to " + serviceName + " service on device " + device);
						devices.getDispatcher().fireEvent(new ConnectionEvent(14, new Object[] {new Integer(user.getId()), new Integer(device.getId())}));
					}
					service.setUser(user);
					devices.notifyListeners(device);
					return session;
				}
				else {
					Log.logUser(2, 
							"Connection to service failed\n" + 
							user + " tried to connect to service " + serviceName + 
							" on device " + device + ".\n" +
							"Service was already connected by " + service.getUser()
						);
				}
			}
		}
		else {
			Log.logUser(2, "Authentication failed.\n" + "Failed to authenticate user " + user + " for device " + device);
		}
		return null;
	}
	
	/**
	 * Server entry point for a device connection.	
	 * @param data the properties sent by the connecting device
	 */
	public final synchronized boolean connectDevice(ProtocolSession session, Map<String, String> data) {
		DeviceStore store = Database.getInstance();
		
		String deviceSerial = data.get("Serial");
		
		// Serials match case-insensitively, and a second live connection with the same serial is
		// refused before any database work.
		boolean serialFound = false;
		for (Device device : devices.getDevices()) {
			if (device.getProperty("Serial").equalsIgnoreCase(deviceSerial)) {
				serialFound = true;
				break;
			}
		}
		
		if (serialFound) {
			Logger.log(
					"Device connection refused. A connection with the same serial already exists.\n" +
					"Device " + deviceSerial + " connecting via " + session.getRemoteAddress()
			);
			
			return false;
		}
		
		if (!authenticator.checkAddress(session.getRemoteAddress())) {
			Log.logDevice(2, "Authentication failed.\n" + 
					"Failed to authenticate device " + deviceSerial + 
					" connecting via " + session.getRemoteAddress()); 
			return false;
		}
		
		try {
			Device device = store.findDevice(deviceSerial);
			String logMessageStart;
			
			// An unknown serial creates a new record named after the best-matching model; a known
			// one has its stored properties overwritten by the new data.
			if (device == null) {
				int modelId = devices.matchModel(data);
				device = store.createDevice(data, modelId);
				device.setProperty("Name", devices.getModel(Integer.valueOf(modelId)).getName());
				logMessageStart = "New device ";
			}
			else {
				device.setProperties(data);
				store.updateDevice(device);
				logMessageStart = "Device ";
			}
			
			String tags = data.get("Tags");
			if (tags != null) {
				// Tags arrive as one comma-separated value, e.g. "a,b" becomes ["a", "b"], with no
				// trimming.
				store.setTags(device, Arrays.asList(tags.split(",")));
			}
			
			String bearer = data.get("Bearer");
			
			Log.logDevice(1, 
					logMessageStart +
					device + " connected from " + session.getRemoteAddress() + 
					" via " + bearer + "\n\n" + device.getDetails());
	
			// Registration is last, so a database failure above leaves the device unregistered and
			// returns false.
			devices.registerDevice(session, device);
			return true;
		} catch (SQLException e) {
			Log.logSystem(3, 
				"Failed to connect device " + deviceSerial + " connecting via " + session.getRemoteAddress() + 
				"\n\n" + Logger.formatException(e)
			);
			return false;
		}
	}
	
	/**
	 * Server entry point for device disconnect.
	 */
	public final synchronized void disconnectDevice(ProtocolSession session) {
		Device device = devices.unregisterDevice(session);
		// Frees every slot this device owned, which also closes any DevUI client attached to those
		// slots.
		sessions.release(session);
		if (device != null) {
			Database.getInstance().markDisconnected(device.getId());
			Log.logDevice(1, "Device " + device + " disconnected from " + session.getRemoteAddress());
		}
	}
	
	/**
	 * Unsynchronised here; SlotTable.allocate takes its own lock.
	 */
	public final int allocateSlot(ProtocolSession session) {
		return sessions.allocate(session);
	}
	
	/**
	 * Gets the client bound to the device at the specified slot.
	 */
	public final ProtocolSession getClient(int slot) {
		ProtocolSession client = null;
		ClientSession session = sessions.getSession(slot);
		if (session != null) {
			client = session.getSecondary();
		}
		return client;
	}
	
	/**
	 * Server entry point for forwarding messages from the client to devices.
	 */
	public final synchronized void forwardMessage(ProtocolSession client, int slot, String command, String token, Payload payload) {
		devices.forwardToDevice(client, command, token, payload, slot);
	}
	
	/**
	 * Releases the client.
	 */
	public final synchronized void releaseService(ProtocolSession client, int slot) {
		ClientSession session = sessions.getSession(slot);
		if (session != null) {
			sessions.release(client, slot);
			devices.notifyDevice(client, slot);
		}
	}
}
