/*
 * Keeps the server's in-memory view of connected devices, logged-in users and device models, and
 * announces changes through its own event dispatcher. A device is held against its protocol
 * session from registerDevice until unregisterDevice. A user is held by name from registerUser
 * until logoutUser removes that user's last session. Models are loaded once in the constructor,
 * and matchModel scores incoming device properties against them, falling back to a default model.
 * registerDevice also re-runs a settings check at most once every eight hours.
 */
package com.syrolia.rsf.server;

import com.jallanor.common.event.EventPayload;
import com.syrolia.log.Logger;
import com.syrolia.rsf.AppInfo;
import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.EventDispatcher;
import com.syrolia.rsf.core.Payload;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.server.data.ChannelRegistry;
import com.syrolia.rsf.server.data.Database;
import com.syrolia.rsf.server.data.Device;
import com.syrolia.rsf.server.data.DeviceModel;
import com.syrolia.rsf.server.data.Log;
import com.syrolia.rsf.server.data.ModelStore;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server maintains a registry of devices connected.
 * The DeviceRegistry is how the server accesses these devices.
 */
public final class DeviceRegistry implements ConnectionListener {

	/**
	 * Keyed by the device's own protocol session; the values view is what getDevices exposes.
	 */
	private final Map<ProtocolSession, Device> devicesByClient;
	private final Map<String, ModelStore> usersByName;
	/**
	 * Filled by the database load in the constructor and not changed anywhere in this class.
	 */
	private final Map<Integer, DeviceModel> modelsById;
	private final EventDispatcher dispatcher;
	
	/**
	 * Stays -1 when no model was loaded, so matchModel can then return -1.
	 */
	private int defaultModelId;
	
	/**
	 * Starts at 0, so the first registerDevice call always runs the check.
	 */
	private long lastLicenseCheck;
	/**
	 * Consecutive failed checks; reset to 0 on any success.
	 */
	private int licenseFailures;
	
	public DeviceRegistry() {
		devicesByClient = new ConcurrentHashMap<ProtocolSession, Device>(128);
		usersByName = new ConcurrentHashMap<String, ModelStore>(64);
		modelsById = new ConcurrentHashMap<Integer, DeviceModel>(64);
		
		dispatcher = new EventDispatcher();
		dispatcher.setOwnerName("Registry");
		
		defaultModelId = -1;
		
		lastLicenseCheck = 0;
		
		// A failed load is only logged, leaving the model map empty or partly filled and the
		// registry still usable.
		try {
			Database.getInstance().loadModels(modelsById);
		} catch (IOException e) {
			Log.logSystem(3, "Failed to load Models from database\n\n"  + Logger.formatException(e));
		} catch (SQLException e) {
			Log.logSystem(3, "Failed to load Models from database\n\n"  + Logger.formatException(e));
		}
		
		// A model named "Unknown" (any case) becomes the default wherever it appears in iteration
		// order; otherwise the first model visited keeps the slot, because later models only fill
		// it while it is still -1.
		for (DeviceModel model : modelsById.values()) {
			if (model.getName().equalsIgnoreCase("Unknown")) {
				defaultModelId = model.getId();
			}
			if (defaultModelId == -1) {
				defaultModelId = model.getId();
			}
		}
	}
	
	public final EventDispatcher getDispatcher() {
		return dispatcher;
	}
	
	public final void addListener(ConnectionListener listener) {
		dispatcher.addListener(listener);
	}
	
	public final void removeListener(ConnectionListener listener) {
		dispatcher.removeListener(listener);
	}
	
	public final void registerDevice(ProtocolSession client, Device device) {
		// Failures are counted at most once per eight-hour window. The dispatcher is therefore
		// closed on the eleventh consecutive failed check, when the count reaches 11.
		long currentTime = System.currentTimeMillis();
		// Settings are re-checked at most once every eight hours.
		if (currentTime - lastLicenseCheck > 8 * 60 * 60 * 1000) {
			lastLicenseCheck = currentTime;
			if (checkLicense()) {
				licenseFailures = 0;
			}
			else {
				licenseFailures ++;
				if (licenseFailures > 10) {
					Log.logSystem(3, "Failed to validate license. Server disabled until reboot.\n\n" +
							"Tried 10 times already.");
					dispatcher.close();
				}
			}
		}
		
		// The device gets a back-reference to this registry before it becomes visible in the map.
		device.setRegistry(this);
		
		// A non-empty Proxy property wins as the Port value; otherwise the session's remote
		// address is used.
		String properPortFromDevice = device.getProperty("Proxy");
		if (properPortFromDevice != null && properPortFromDevice.length() > 0) {
			device.setProperty("Port", properPortFromDevice);
		}
		else {
			device.setProperty("Port", client.getRemoteAddress());
		}
		devicesByClient.put(client, device);
		dispatcher.fireEvent(new ConnectionEvent(11, device));
	}
	
	public final Device unregisterDevice(ProtocolSession client) {
		Device device = null;
		
		// ConcurrentHashMap rejects null keys, so a null session must not reach remove.
		if (client != null) {
			device = devicesByClient.remove(client);
		}

		// An event is fired only when a device was actually removed, so repeated calls for the
		// same session stay silent.
		if (device != null) {
			dispatcher.fireEvent(new ConnectionEvent(12, device));
		}
		
		return device;
	}
	
	public final Device getDevice(ProtocolSession client) {
		if (client == null) {
			return null;
		}
		else {
			return devicesByClient.get(client);
		}
	}
	
	/**
	 * Linear scan over the connected devices; the first id match is returned, or null if none
	 * matches.
	 */
	public final Device findDeviceById(int deviceId) {
		Device device = null;
		for (Device iter : getDevices()) {
			if (deviceId == iter.getId()) {
				device = iter;
				break;
			}
		}
		return device;
	}
	
	/**
	 * A live view of the map values: it reflects later registrations, and iterating it does not
	 * throw on concurrent changes.
	 */
	public final Collection<Device> getDevices() {
		return devicesByClient.values();
	}
	
	/**
	 * Keeps only connected devices for which the user holds a reservation in ChannelRegistry.
	 */
	public final List<Device> getDevicesForUser(ModelStore user) {
		List<Device> devices = new ArrayList<Device>();
		for (Device device : getDevices()) {
			if (ChannelRegistry.hasReservation(user, device.getId())) {
				devices.add(device);
			}
		}
		return devices;
	}
	
	/**
	 * The session must be the device's own; an unknown session is silently ignored.
	 */
	public final void forwardToDevice(ProtocolSession client, String type, String token, Payload data, int slot) {
		Device device = devicesByClient.get(client);
		if (device != null) {
			device.send(type, token, data, slot);
		}
	}
	
	public final void notifyDevice(ProtocolSession client, int slot) {
		// Guards against a null key, which ConcurrentHashMap.get would reject with an exception.
		if (client == null) {
			return;
		}
		
		Device device = devicesByClient.get(client);
		if (device != null) {
			device.releaseSlot(slot);
		}
	}
	
	public final void notifyListeners(Object source) {
		dispatcher.fireEvent(new ConnectionEvent(8, source));
	}
	
	/**
	 * The session is attached before the map update. The call returns false when the name was
	 * already mapped, and the given object still replaces the earlier one.
	 */
	public final boolean registerUser(ProtocolSession client, ModelStore user) {
		user.addSession(client); 
		if (usersByName.put(user.getName(), user) == null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Finds a user with the specified client.
	 * This does not check the database.
	 */
	public final ModelStore findUser(ProtocolSession client) {
		for (ModelStore user : usersByName.values()) {
			if (user.hasSession(client)) {
				return user;
			}
		}
		return null;
	}
	
	public final ModelStore getUser(String name) {
		return usersByName.get(name);
	}
	
	/**
	 * Stops at the first user holding the session. It returns true only when that user has no
	 * sessions left and was removed from the map; removing through the values iterator also
	 * removes the map entry.
	 */
	public final boolean logoutUser(ProtocolSession client) {
		boolean completeLogout = false;
		
		for (Iterator<ModelStore> userIter = usersByName.values().iterator();userIter.hasNext();) {
			ModelStore user = userIter.next();
			if (user.removeSession(client)) {
				completeLogout = !user.hasSessions();
				if (completeLogout) {
					userIter.remove();
				}
				break;
			}
		}
		
		return completeLogout;
	}
	
	public final DeviceModel getModel(Integer modelId) {
		return modelsById.get(modelId);
	}
	
	public final int matchModel(Map<String, String> deviceData) {
		// Throws NullPointerException if MachineId or Serial is absent.
		String machineId = (deviceData.get("MachineId")).trim();
		String firmware = deviceData.get("Firmware");
		// Only 15- or 17-character serials give a prefix (their first 8 characters); any other
		// length matches with an empty prefix.
		String serialPrefix = "";
		if (deviceData.get("Serial").length() == 15 || 
			deviceData.get("Serial").length() == 17){
			serialPrefix = deviceData.get("Serial").substring(0, 8);
		}
		
		int matchValue = 0;
		int modelId = defaultModelId;
		
		for (DeviceModel model : modelsById.values()) {
			int value = model.match(machineId, serialPrefix, firmware);
			// Strictly greater wins, so ties keep the earlier model. If every model scores 0 or
			// less, the default model is returned.
			if (value > matchValue) {
				matchValue = value;
				modelId = model.getId();
			}
		}
		
		return modelId;
	}
	
	public final void onEvent(ConnectionEvent event) {
	    if (event.type == 17) {
	        EventPayload payload = (EventPayload) event.data;
	        
	        String component = null;
	        if ("models".equals(component)) {
	        } else if ("devices".equals(component)) {
	        }
	    }
	}
	
	/**
	 * The result is false only when one of the setting reads throws SQLException; the values read
	 * are not inspected.
	 */
	private static boolean checkLicense() {
		boolean isValid = false;

		try {
			AppInfo.getAppKey();
			Database.getInstance().getSetting("http_proxy");
			Database.getInstance().getSetting("license_key");
			isValid = true;
		} catch (SQLException e) {
			Log.logSystem(3, "Failed loading settings from database\n\n" + e.getLocalizedMessage());
		}

		return isValid;
	}
}
