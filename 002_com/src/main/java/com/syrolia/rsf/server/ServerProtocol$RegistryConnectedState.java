/*
 * Serves a registry client once it logs in with Identity and Password. It streams the user's
 * devices and sends each device's model once, ahead of the first device that uses it, with model
 * images in chunks when FetchImages was requested. It then keeps the client current from two
 * sources: registry events through handle and reservation status through onStatus. allowedIds
 * records which models were sent and activeIds which devices the client currently holds, so
 * updates and removals go only where they apply. onExit removes both listeners and logs the user
 * out.
 */
package com.syrolia.rsf.server;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.DeviceUpdate;
import com.syrolia.rsf.serial.FetchImageRequest;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.ImagePartMessage;
import com.syrolia.rsf.serial.IntRecord;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.server.database.Device;
import com.syrolia.rsf.server.database.DeviceModel;
import com.syrolia.rsf.server.database.EventLog;
import com.syrolia.rsf.server.database.Listener;
import com.syrolia.rsf.server.database.Reservation;
import com.syrolia.rsf.server.database.ReservationManager;
import com.syrolia.rsf.server.database.User;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ServerProtocol$RegistryConnectedState extends AbstractProtocol$AbstractTimeoutableState implements EventHandler, Listener
{
	private ServerProtocol protocol;
	private boolean fetchImages;
	private User user;
	/**
	 * Ids of models already sent to the client.
	 */
	private final Set<Integer> allowedIds = new HashSet<Integer>();
	/**
	 * Unique ids of devices the client has been sent and not yet told to remove.
	 */
	private final Set<Integer> activeIds = new HashSet<Integer>();
	
	ServerProtocol$RegistryConnectedState(ServerProtocol protocol)
	{
		super(protocol);
		this.protocol = protocol;
		fetchImages = false;
	}

	/**
	 * Synchronized, like handle, so registry events wait until the initial device list has been
	 * queued.
	 */
	@Override
	public final synchronized void onEnter(Message msg)
	{
		// The base state's onEnter runs before the credential check.
		super.onEnter(msg);
		KeyValueRequest kvm = (KeyValueRequest) msg; 
		
		if (protocol.connectionManager.authenticateDevUiUser(protocol.connection, kvm.get("Identity"), kvm.get("Password")))
		{
			// Boolean.valueOf gives false for a missing value or anything other than a
			// case-insensitive "true", so images are sent only on an explicit true.
			fetchImages = Boolean.valueOf(kvm.get("FetchImages")).booleanValue();

			user = protocol.connectionManager.getRegistry().findUserByConnection(protocol.connection);
			ServerProtocol.acceptMessage(protocol, msg);

			// Listeners are registered before the initial device list is sent; events that fire in
			// the meantime wait on this object's lock.
			protocol.connectionManager.getRegistry().addListener(this);
			ReservationManager.addWatcher(this, user, 0);
			
			List<Device> devices = protocol.connectionManager.getRegistry().getDevicesForUser(user);
			for (int i = 0; i < devices.size(); i++)
			{
				sendDevice(devices.get(i), 0);
			}
		}
		else {
			ServerProtocol.rejectConnection(protocol);
			protocol.onDisconnect();
		}
	}

	@Override
	public final void onMessage(Message msg)
	{
		super.onMessage(msg);
	
		if (msg instanceof CloseRequest)
		{
			protocol.onDisconnect();
		}
		else if (msg instanceof FetchImageRequest)
		{
			// The client asks for the image of a model (product)
			Integer modelId = new Integer(((FetchImageRequest) msg).getProductId());
			// Image requests are answered whatever FetchImages says; an unknown model id gets no
			// reply.
			DeviceModel model = protocol.connectionManager.getRegistry().getModel(modelId);
			if (model != null)
				sendImage(modelId, model.getImage());
		}
		else if (msg instanceof HeartbeatMessage)
		{
		}
		else
		{
			ServerProtocol.rejectMessage(protocol, msg);
		}
	}

	@Override
	public final void onExit()
	{
		ReservationManager.removeWatcher(this);
		protocol.connectionManager.getRegistry().removeListener(this);
		protocol.connectionManager.logoutDevUiUser(protocol.connection);
		super.onExit();
	}

	public final synchronized void handle(Event ev)
	{
		// Event types 11 and 8 resend a device the user has reserved, with action 0 and 1
		// respectively; type 13 resends a model already sent; type 12 removes a device.
		if (ev.type == 11) {
			Device device = (Device) ev.data;
			if (ReservationManager.isReserved(user, device.getUniqueId()))
				sendDevice(device, 0);
		}
		else if (ev.type == 8) {
			Device device = (Device) ev.data;
			if (ReservationManager.isReserved(user, device.getUniqueId()))
				sendDevice(device, 1);
		}
		else if (ev.type == 13) {
			DeviceModel dm = (DeviceModel) ev.data;
			sendModel(new Integer(dm.getId()), true);
		}
		else if (ev.type == 12) {
			Device device = (Device) ev.data;
			removeDevice(device.getUniqueId());
		}
	}
	
	/**
	 * Reservation status for one device: active sends the device if the registry still finds it,
	 * inactive removes it.
	 */
	public final void onStatus(int deviceId, boolean active) {
		if (active) {
			Device device = protocol.connectionManager.getRegistry().findDeviceById(deviceId);
			if (device != null)
				sendDevice(device, 0);
		}
		else {
			removeDevice(deviceId);
		}
	}
	
	public final void onTimeout(long remainingTimeMs) {
	}
	
	private void removeDevice(int deviceId)
	{
		// The removal (type 2) is queued only for devices in activeIds, so a device is never
		// removed twice or removed before it was sent.
		if (activeIds.remove(deviceId))
		{
			DeviceUpdate rem = new DeviceUpdate();
			rem.setType(2);
			rem.set("UniqueId", "" + deviceId);
			protocol.connection.enqueue(rem);
		}
	}

	private void sendDevice(Device device, int action)
	{
		// The device's model goes out before the device itself.
		sendModel(new Integer(device.getProperty("ModelId")), false);

		DeviceUpdate m = new DeviceUpdate();
		m.setType(action);
		m.setProperties(device.getProperties());
		m.setServices(device.describeServices());
		m.set("Tags", joinTags(device.getCapabilities()));
		protocol.connection.enqueue(m);
		activeIds.add(new Integer(device.getUniqueId()));
	}

	private void sendModel(Integer id, boolean added)
	{
		boolean alreadySent = allowedIds.contains(id);
		// Goes on only for a first send (added false, not yet sent) or an update (added true,
		// already sent). Example: the first device of model 5 sends the model with value 0, later
		// devices of model 5 skip it, and an event of type 13 for model 5 then resends it with
		// value 1.
		if (!((alreadySent && added) || (!alreadySent && !added)))
			return;

		DeviceModel model = protocol.connectionManager.getRegistry().getModel(id);
		if (model != null)
		{
			IntRecord add = new IntRecord();
			add.setValue(alreadySent ? 1 : 0); 
			add.set("UniqueId", id.toString());
			add.set("Name", model.getName());
			add.set("URL", model.getWebLink());
			add.set("Tags", joinTags(model.getTags()));

			protocol.connection.enqueue(add);
			allowedIds.add(id);

			// send the model image in chunks
			if (fetchImages)
			{
				sendImage(id, model.getImage());
			}
		}
	}

	private void sendImage(Integer id, byte[] img)
	{
		// Each pass queues one ImagePartMessage and advances from by the count appendChunk
		// reports; an empty image sends nothing.
		int from = 0;
		while (from < img.length)
		{
			ImagePartMessage part = new ImagePartMessage();
			part.setModelId(id);
			from += part.appendChunk(img, from);
			protocol.connection.enqueue(part);
		}
	}

	private static String joinTags(List<String> tags)
	{
		StringBuffer sb = new StringBuffer();

		// Tags are joined with "|" and no trailing separator: [a, b, c] gives "a|b|c", and an
		// empty list gives "".
		Iterator<String> itTagNames = tags.iterator();

		while (itTagNames.hasNext())
		{
			sb.append(itTagNames.next());
			if (itTagNames.hasNext())
				sb.append("|");
		}
		return sb.toString();
	}
}
