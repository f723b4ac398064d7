/*
 * Coordinates device and client connections through one lazily created shared instance. A device
 * connection registers through connectDevice, reserves slots with allocateSlot and announces
 * services with addService. A client connection logs in with authenticateDevUiUser, and
 * connectToService then attaches it as the secondary of the slot whose id equals the service's
 * session id. disconnectFromService detaches and logs out a client, while disconnectDevice
 * unregisters a device and frees its slots. The Authenticator has to be set with setAuthenticator
 * before any login or device connection, because it is called without a null check.
 */
package com.syrolia.rsf.server;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Version;
import com.syrolia.rsf.server.database.Database;
import com.syrolia.rsf.server.database.Device;
import com.syrolia.rsf.server.database.EventLog;
import com.syrolia.rsf.server.database.ReservationManager;
import com.syrolia.rsf.server.database.Session;
import com.syrolia.rsf.server.database.StorageManager;
import com.syrolia.rsf.server.database.User;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class ConnectionManager {
   /**
    * Created on the first getInstance call; setAuthenticator also goes through getInstance, so it
    * creates the instance if needed.
    */
   private static ConnectionManager instance;
   /**
    * Slots indexed by slot id; connectToService and disconnectFromService also use slot ids as
    * service session ids.
    */
   private final SlotTable registry = new SlotTable();
   private final DeviceRegistry deviceRegistry = new DeviceRegistry();
   private Authenticator authenticator;

   private ConnectionManager() {
   }

   public static void setAuthenticator(Authenticator authenticator) {
      getInstance().authenticator = authenticator;
   }

   public static ConnectionManager getInstance() {
      if (instance == null) {
         instance = new ConnectionManager();
      }

      return instance;
   }

   public final DeviceRegistry getRegistry() {
      return this.deviceRegistry;
   }

   /**
    * Looks for the user first among users already logged in, then in the store. The login is
    * logged only when addUser reports a login not mapped before, but true is returned for every
    * passed password check, including repeat logins from another connection.
    */
   public final synchronized boolean authenticateDevUiUser(Connection connection, String login, String password) {
      User user;
      if ((user = this.deviceRegistry.getUserByName(login)) == null) {
         user = StorageManager.getStore().findUser(login);
      }

      if (this.authenticator.authenticateUser(user, password)) {
         if (this.deviceRegistry.addUser(connection, user)) {
            EventLog.info(1, user + " logged in with DevUI from " + connection.getName());
         }

         return true;
      } else {
         EventLog.info(2, "Failed to authenticate " + login + " with DevUI from " + connection.getName());
         return false;
      }
   }

   /**
    * The user is captured before removal because removeUser may drop it from the map; the logout
    * is logged only when this was the user's last connection.
    */
   public final synchronized void logoutDevUiUser(Connection connection) {
      User user = this.deviceRegistry.findUserByConnection(connection);
      if (this.deviceRegistry.removeUser(connection)) {
         EventLog.info(1, user + " logged out with DevUI");
      }

   }

   /**
    * Detaches the connection only if it is the slot's secondary, then clears the user of the
    * session whose id equals the slot id on any connected device. The connection is logged out of
    * DevUI in every case, even when no slot exists for the id.
    */
   public final synchronized void disconnectFromService(Connection connection, int slotId) {
      ClientSlot slot;
      if ((slot = this.registry.getSlot(slotId)) != null) {
         // Device owning the slot, found through the slot's primary connection; null when that
         // device has already unregistered.
         Device device = this.deviceRegistry.getDevice(slot.getPrimary());
         slot.detachSecondary(connection);
         Iterator<Device> deviceIterator = this.deviceRegistry.getDevices().iterator();

         Session session;
         // Linear search over connected devices that stops at the first one reporting a service
         // with this id, leaving session null when none does.
         while(true) {
            Session candidateSession;
            if (!deviceIterator.hasNext()) {
               session = null;
               break;
            }

            if ((candidateSession = deviceIterator.next().getServiceById(slotId)) != null) {
               session = candidateSession;
               break;
            }
         }

         if (session != null) {
            session.clearUser();
         }

         User user = this.deviceRegistry.findUserByConnection(connection);
         if (device != null) {
            EventLog.info(1, "User " + user + " disconnected from " + device.findServiceName(session) + " service on device " + device);
         }

         if (device == null) {
            if (!user.hasPluginTag()) {
               EventLog.info(1, "User " + user + " disconnected from device which was already disconnected.");
            }
         } else if (!user.equals(device.findCurrentUser())) {
            if (!user.hasPluginTag()) {
               EventLog.info(1, "User " + user + " disconnected from device " + device);
               this.deviceRegistry.getEventDispatcher().fireEvent(new Event(15, new Object[]{new Integer(user.getUserId()), new Integer(device.getUniqueId())}));
            }

            this.deviceRegistry.notifyChange(device);
         }
      }

      this.logoutDevUiUser(connection);
   }

   /**
    * Checks in order that the device is connected, the user is authorized for it, holds an active
    * reservation, the service exists, no other loaded user is using the device (skipped for
    * plugin-tagged users), and the slot has no secondary yet. Each failure is logged and returns
    * null; success returns the slot now holding this connection as its secondary.
    */
   public final synchronized ClientSlot connectToService(Connection connection, int deviceId, String serviceName) {
      User user = this.deviceRegistry.findUserByConnection(connection);
      Device device;
      if ((device = this.deviceRegistry.findDeviceById(deviceId)) == null) {
         EventLog.info(2, "Connection to service failed\n" + user + " tried to connect to service " + serviceName + " on disconnected or non-existent device " + deviceId);
         return null;
      } else if (this.authenticator.authorizeUserForDevice(user, deviceId)) {
         if (!ReservationManager.isReserved(user, deviceId)) {
            EventLog.info(2, "Connection to service failed\n" + user + " tried to connect to service " + serviceName + " on device " + device + " without an active reservation.");
            return null;
         } else {
            Session session = device.getService(serviceName);
            User currentUser = device.findCurrentUser();
            if (session == null) {
               EventLog.info(2, "Connection to service failed\n" + user + " tried to connect to non-existing service " + serviceName + " on device " + device);
            } else if (currentUser.isLoaded() && !currentUser.equals(user) && !user.hasPluginTag()) {
               EventLog.info(2, "Connection to service failed\n" + user + " tried to connect to an available service " + serviceName + " on device " + device + " that was used by " + currentUser);
            } else {
               ClientSlot slot;
               // The session id of the service is used as the slot id; attachSecondary fails when
               // another client already holds that slot.
               if ((slot = this.registry.getSlot(session.sessionId)).attachSecondary(connection)) {
                  EventLog.info(1, "User " + user + " connected to " + serviceName + " service on device " + device);
                  if (!user.hasPluginTag()) {
                     this.deviceRegistry.getEventDispatcher().fireEvent(new Event(14, new Object[]{new Integer(user.getUserId()), new Integer(device.getUniqueId())}));
                  }

                  // The session records its user only after the attach succeeds, so a refused
                  // client never replaces the current user.
                  session.setUser(user);
                  this.deviceRegistry.notifyChange(device);
                  return slot;
               }

               EventLog.info(2, "Connection to service failed\n" + user + " tried to connect to service " + serviceName + " on device " + device + ".\nService was already connected by " + session.getUser());
            }

            return null;
         }
      } else {
         EventLog.info(2, "Authentication failed.\nFailed to authenticate user " + user + " for device " + device);
         return null;
      }
   }

   /**
    * Refuses a device whose serial matches an already connected device, ignoring case, or whose
    * connection address the authenticator rejects. Otherwise it loads or creates the stored
    * device, adds any tags and registers it. An SQLException is logged and returns false, and the
    * device stays unregistered.
    */
   public final synchronized boolean connectDevice(Connection connection, Map<String, String> properties) {
      Database store = StorageManager.getStore();
      String serial = properties.get("Serial");
      Iterator deviceIterator = this.deviceRegistry.getDevices().iterator();

      boolean duplicate;
      while(true) {
         if (!deviceIterator.hasNext()) {
            duplicate = false;
            break;
         }

         if (((Device)deviceIterator.next()).getProperty("Serial").equalsIgnoreCase(serial)) {
            duplicate = true;
            break;
         }
      }

      if (duplicate) {
         Log.info("Device connection refused. A connection with the same serial already exists.\nDevice " + serial + " connecting via " + connection.getName());
         return false;
      }

      if (!this.authenticator.isAddressAllowed(connection.getName())) {
         EventLog.warning(2, "Authentication failed.\nFailed to authenticate device " + serial + " connecting via " + connection.getName());
         return false;
      }

      try {
         Device device = store.findDeviceBySerial(serial);
         String prefix = "Device ";
         if (device == null) {
            // A new device gets the best-matching model id and takes that model's name as its Name
            // property.
            int modelId = this.deviceRegistry.matchModelId(properties);
            device = store.createDevice(properties, modelId);
            device.setProperty("Name", this.deviceRegistry.getModel(Integer.valueOf(modelId)).getName());
            prefix = "New device ";
         } else {
            // A known device has the incoming properties merged in and saved before it is
            // registered.
            device.putAllProperties(properties);
            store.updateDevice(device);
         }

         String tags;
         if ((tags = properties.get("Tags")) != null) {
            // A value such as x,y becomes the two tags x and y; spaces around commas are kept as
            // part of the tags.
            store.addTags(device, Arrays.asList(tags.split(",")));
         }

         String bearer = properties.get("Bearer");
         EventLog.warning(1, prefix + device + " connected from " + connection.getName() + " via " + bearer + "\n\n" + device.dumpProperties());
         this.deviceRegistry.registerDevice(connection, device);
         return true;
      } catch (SQLException e) {
         EventLog.error(3, "Failed to connect device " + serial + " connecting via " + connection.getName() + "\n\n" + Log.stackTraceText(e));
         return false;
      }
   }

   /**
    * freeSlot runs even when no device was registered, releasing every slot whose primary is this
    * connection and disconnecting clients attached to those slots; the last-logout time is stored
    * only for a registered device.
    */
   public final synchronized void disconnectDevice(Connection connection) {
      Device device = this.deviceRegistry.unregisterDevice(connection);
      this.registry.freeSlot(connection);
      if (device != null) {
         StorageManager.getStore().updateLastLogout(device.getUniqueId());
         EventLog.warning(1, "Device " + device + " disconnected from " + connection.getName());
      }

   }

   /**
    * Not synchronized on the manager because SlotTable.reserveSlot synchronizes itself; returns -1
    * when all 4095 usable slots are taken.
    */
   public final int allocateSlot(Connection connection) {
      return this.registry.reserveSlot(connection);
   }

   public final synchronized void addService(Connection connection, int sessionId, String name, String command, Version version) {
      this.deviceRegistry.addService(connection, name, command, version, sessionId);
   }

   /**
    * releaseSlot clears the slot only if this connection is its primary, but the service is
    * removed from the connection's device whenever the slot exists.
    */
   public final synchronized void releaseService(Connection connection, int slotId) {
      ClientSlot slot;
      if ((slot = this.registry.getSlot(slotId)) != null) {
         this.registry.releaseSlot(connection, slotId);
         this.deviceRegistry.removeService(connection, slotId);
      }

   }

   /**
    * Returns the slot's secondary connection, or null when the id is out of range, the slot is
    * free or no client is attached.
    */
   public final Connection getClientBySlot(int slotId) {
      Connection client = null;
      ClientSlot slot;
      if ((slot = this.registry.getSlot(slotId)) != null) {
         client = slot.getSecondary();
      }

      return client;
   }
}
