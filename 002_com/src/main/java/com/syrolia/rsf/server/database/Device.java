package com.syrolia.rsf.server.database;

import com.syrolia.rsf.core.Version;
import com.syrolia.rsf.server.DeviceRegistry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties, services and capabilities use thread-safe collections because devices are updated
 * from several threads.
 */
public final class Device
{
	// Values given by the device / registry
	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

	// Services associated to this device, by name
	private Map<String, Session> services = new ConcurrentHashMap<String, Session>();

	// All protocols the device can handle
	private List<String> capabilities = new Vector<String>();

	// Registry where this device is connected on
	private DeviceRegistry server;

	// New device with the given ID
	public Device(int uniqueId)
	{
		// Automatically fill the ID
		this.setProperty("UniqueId", Integer.toString(uniqueId));
	}

	// Load from registry
	public final void putAllProperties(Map<String, String> properties)
	{
		// As is
		this.properties.putAll(properties);
	}

	// Add the registry to this device
	public final void setServer(DeviceRegistry server)
	{
		// Set it
		this.server = server;
	}

	// Set a device property (null values are ignored)
	public final void setProperty(String key, String value)
	{
		// Fill the hash
		if (value != null)
			this.properties.put(key, value);
	}

	// Get a device property (empty if missing)
	public final String getProperty(String key)
	{
		// Missing keys read as empty text, so callers never receive null from this getter.
		String value = this.properties.get(key);

		if (value == null)
			value = "";
		return value;
	}

	// Internal ID
	public final int getUniqueId()
	{
		// Throws NumberFormatException if UniqueId was replaced by non-numeric text through
		// putAllProperties.
		return Integer.parseInt(this.getProperty("UniqueId"));
	}

	// Try out all available services (until one in use is found)
	public final User findCurrentUser()
	{
		// Decide according to all services
		for (Map.Entry<String, Session> entry: this.services.entrySet())
		{
			// User on this service
			User user = entry.getValue().getUser();

			// If found
			if (user.isLoaded() && !user.hasPluginTag())
				return user;
		}
		// None found
		return new User();
	}

	// List of all protocols suitable for the device
	public final List<String> getCapabilities()
	{
		// Returns the live list, so callers' changes affect the device directly.
		return this.capabilities;
	}

	// Set the protocol list
	public final void setCapabilities(Vector<String> capabilities)
	{
		this.capabilities = capabilities;
	}

	// Called when device connects to a service
	public final void addService(String name, String command, Version version, int sessionId)
	{
		// Devices may have multiple services, name is the key
		this.services.put(name, new Session(this, command, version, sessionId));
		// The registry is told after every service change so its device status stays current.
		this.notifyServer();
	}

	// Remove the service with the given session ID
	public final void removeService(int sessionId)
	{
		// Find from the user's current
		Session service = getServiceById(sessionId);

		if (service != null)
		{
			// Free entry from table
			this.services.values().remove(service);
			this.notifyServer();
		}
	}

	// Get service by name
	public final Session getService(String name)
	{
		return this.services.get(name);
	}

	// Find the service with the given ID
	public final Session getServiceById(int sessionId)
	{
		// Try all services
		for (Session service: this.services.values())
			if (service.sessionId == sessionId)
				return service;

		// None found
		return null;
	}

	// All properties of this device
	public final Map<String, String> getProperties()
	{
		// Returns the live map, not a copy.
		return this.properties;
	}

	// Dumps the entire contents of the device to text
	public final String dumpProperties()
	{
		// The result
		StringBuffer result = new StringBuffer();

		// Order the properties separate lines
		for (Map.Entry<String, String> entry: this.properties.entrySet())
		{
			// And add the colon, the line feed at the end
			result.append(entry.getKey());
			result.append(": ");
			result.append(entry.getValue());
			result.append('\n');
		}
		// Order follows map iteration and is not stable between calls.
		return result.toString();
	}

	// String representation
	public final String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append(this.getProperty("Name"));
		result.append(" (");
		result.append(this.getProperty("Serial"));
		result.append(')');
		return result.toString();
	}

	// Loads properties from current DB data
	public final void loadFromResultSet(ResultSet result)
		throws SQLException
	{
		// Info from current row
		this.setProperty("Serial", result.getString("serial"));
		this.setProperty("Firmware", result.getString("firmware"));
		this.setProperty("Description", result.getString("description"));
		// Add an unsigned hex version of the host ID
		this.setProperty("MachineId", Integer.toHexString(result.getInt("hwuid")));
		this.setProperty("ModelId", Integer.toString(result.getInt("model_id")));
		this.setProperty("Name", result.getString("name"));
	}

	// Description of all services
	public final Map<String, String> describeServices()
	{
		// The result
		Map<String, String> result = new HashMap<String, String>();

		// Service index
		int index = 0;

		// Order the services
		for (Map.Entry<String, Session> entry: this.services.entrySet())
		{
			// Name in literal
			result.put("ServiceName" + index, entry.getKey());

			// Version as text
			result.put("ServiceVersion" + index, entry.getValue().version.toString());

			// Booleans as string
			result.put("IsBusy" + index, "" + entry.getValue().user.isLoaded());
			// Keys are numbered from 0, so ServiceCount equals the highest index plus one.
			++index;
		}
		// Also specify the number
		result.put("ServiceCount", "" + index);
		return result;
	}

	// Tell the registry about the current device status
	final void notifyServer()
	{
		// The registry may not be set yet
		if (this.server != null)
			this.server.notifyChange(this);
	}

	// Tries to locate the name of the service
	public final String findServiceName(Session service)
	{
		// Complete match
		for (Map.Entry<String, Session> entry: this.services.entrySet())
		{
			// Check if it is this
			if (entry.getValue() == service)
				return entry.getKey();
		}
		// No luck
		return null;
	}
}
