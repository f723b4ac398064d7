/*
 * Holds the server's in-memory view: connected devices keyed by connection, logged-in users keyed
 * by login, and device models loaded from the store at construction. Registering or unregistering
 * a device and notifyChange publish events through one EventDispatcher that other handlers join
 * with addListener. A user can be shared by several connections: each User tracks the connections
 * listening on it, and it leaves the map only when its last connection is removed. Device
 * registration also runs a periodic license check that can close the dispatcher.
 */
package com.syrolia.rsf.server;

import com.jallanor.notify.EventPayload;
import com.syrolia.log.Log;
import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventDispatcher;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Version;
import com.syrolia.rsf.server.database.Device;
import com.syrolia.rsf.server.database.DeviceModel;
import com.syrolia.rsf.server.database.EventLog;
import com.syrolia.rsf.server.database.ReservationManager;
import com.syrolia.rsf.server.database.StorageManager;
import com.syrolia.rsf.server.database.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceRegistry implements EventHandler {
   private final Map<Connection, Device> devices = new ConcurrentHashMap<Connection, Device>(128);
   private final Map<String, User> users = new ConcurrentHashMap<String, User>(64);
   private final Map<Integer, DeviceModel> models = new ConcurrentHashMap<Integer, DeviceModel>(64);
   private final EventDispatcher events = new EventDispatcher();
   /**
    * Model used when no model's rules score above zero; stays -1 when no models load.
    */
   private int defaultModelId = -1;
   /**
    * Starts at zero, so the first registerDevice call always runs a license check.
    */
   private long lastLicenseCheck = 0L;
   /**
    * Count of consecutive failed checks; any successful check resets it to zero.
    */
   private int licenseFailures;

   public DeviceRegistry() {
      this.events.setOwnerName("Registry");

      try {
         StorageManager.getStore().loadModels(this.models);
      } catch (IOException e) {
         EventLog.error(3, "Failed to load Models from database\n\n" + Log.stackTraceText(e));
      } catch (SQLException e) {
         EventLog.error(3, "Failed to load Models from database\n\n" + Log.stackTraceText(e));
      }

      // Chooses the default model: the last model named Unknown, in any case, in the map's
      // iteration order, or else the first model iterated. The inner loop exits only while
      // defaultModelId is still -1, and that is how the first model gets taken.
      Iterator modelIterator = this.models.values().iterator();

      while(true) {
         DeviceModel model;
         do {
            if (!modelIterator.hasNext()) {
               return;
            }

            model = (DeviceModel)modelIterator.next();
            if (model.getName().equalsIgnoreCase("Unknown")) {
               this.defaultModelId = model.getId();
            }
         } while(this.defaultModelId != -1);

         this.defaultModelId = model.getId();
      }
   }

   public final EventDispatcher getEventDispatcher() {
      return this.events;
   }

   public final void addListener(EventHandler handler) {
      this.events.addListener(handler);
   }

   public final void removeListener(EventHandler handler) {
      this.events.removeListener(handler);
   }

   public final void registerDevice(Connection connection, Device device) {
      DeviceRegistry registry = this;
      long now;
      // 28800000 ms is eight hours, so the license is checked at most once per eight hours, and
      // only when a device registers. After more than 10 consecutive failures the dispatcher is
      // closed, but the registration still goes ahead.
      if ((now = System.currentTimeMillis()) - this.lastLicenseCheck > 28800000L) {
         this.lastLicenseCheck = now;
         if (checkLicense()) {
            this.licenseFailures = 0;
         } else {
            ++this.licenseFailures;
            if (this.licenseFailures > 10) {
               EventLog.error(3, "Failed to validate license. Server disabled until reboot.\n\nTried 10 times already.");
               registry.events.close();
            }
         }
      }

      device.setServer(this);
      String proxy;
      // A non-empty Proxy property takes precedence over the connection name as the device's Port.
      if ((proxy = device.getProperty("Proxy")) != null && proxy.length() > 0) {
         device.setProperty("Port", proxy);
      } else {
         device.setProperty("Port", connection.getName());
      }

      // The device is put in the map before the type 11 event fires, so handlers of that event can
      // already look it up by connection.
      this.devices.put(connection, device);
      this.events.fireEvent(new Event(11, device));
   }

   public final Device unregisterDevice(Connection connection) {
      Device device = null;
      if (connection != null) {
         device = this.devices.remove(connection);
      }

      if (device != null) {
         this.events.fireEvent(new Event(12, device));
      }

      return device;
   }

   public final Device getDevice(Connection connection) {
      return connection == null ? null : this.devices.get(connection);
   }

   /**
    * Linear scan by unique id that returns the first match, or null.
    */
   public final Device findDeviceById(int deviceId) {
      Iterator deviceIterator = this.getDevices().iterator();

      Device device;
      do {
         if (!deviceIterator.hasNext()) {
            return null;
         }
      } while(deviceId != (device = (Device)deviceIterator.next()).getUniqueId());

      return device;
   }

   public final Collection<Device> getDevices() {
      return this.devices.values();
   }

   /**
    * Keeps the connected devices that ReservationManager reports as reserved by this user.
    */
   public final List<Device> getDevicesForUser(User user) {
      ArrayList result = new ArrayList();
      Iterator deviceIterator = this.devices.values().iterator();

      while(deviceIterator.hasNext()) {
         Device device;
         if (ReservationManager.isReserved(user, (device = (Device)deviceIterator.next()).getUniqueId())) {
            result.add(device);
         }
      }

      return result;
   }

   public final void addService(Connection connection, String name, String command, Version version, int sessionId) {
      Device device;
      if ((device = this.devices.get(connection)) != null) {
         device.addService(name, command, version, sessionId);
      }

   }

   public final void removeService(Connection connection, int sessionId) {
      if (connection != null) {
         Device device;
         if ((device = this.devices.get(connection)) != null) {
            device.removeService(sessionId);
         }

      }
   }

   public final void notifyChange(Object changed) {
      this.events.fireEvent(new Event(8, changed));
   }

   /**
    * Adds the connection as a listener on the user even when the login is already mapped, and the
    * map entry is replaced by this User object. Returns true only for a login that was not mapped
    * before.
    */
   public final boolean addUser(Connection connection, User user) {
      user.addListener(connection);
      return this.users.put(user.getLogin(), user) == null;
   }

   /**
    * Linear scan that returns the first user listening on the connection, or null when the
    * connection has no logged-in user.
    */
   public final User findUserByConnection(Connection connection) {
      Iterator userIterator = this.users.values().iterator();

      User user;
      do {
         if (!userIterator.hasNext()) {
            return null;
         }
      } while(!(user = (User)userIterator.next()).hasListener(connection));

      return user;
   }

   /**
    * Stops at the first user that had this connection. Returns true only when that user has no
    * listeners left and was removed from the map.
    */
   public final boolean removeUser(Connection connection) {
      boolean removed = false;
      Iterator userIterator = this.users.values().iterator();

      while(userIterator.hasNext()) {
         User user;
         if ((user = (User)userIterator.next()).removeListener(connection)) {
            if (removed = !user.hasListeners()) {
               userIterator.remove();
            }

            return removed;
         }
      }

      return removed;
   }

   public final DeviceModel getModel(Integer modelId) {
      return this.models.get(modelId);
   }

   /**
    * Scores each model with countMatchingRules and keeps only a strictly higher score, so ties
    * keep the earlier model and an all-zero result keeps the default. The serial prefix is the
    * first eight characters only for serials of length 15 or 17 and is empty otherwise. Example:
    * scores 0, 2, 2 pick the first model scoring 2. MachineId and Serial must be present, or a
    * NullPointerException is thrown.
    */
   public final int matchModelId(Map<String, String> properties) {
      String machineId = properties.get("MachineId").trim();
      String firmware = properties.get("Firmware");
      String serialPrefix = "";
      int serialLength;
      if ((serialLength = properties.get("Serial").length()) == 15 || serialLength == 17) {
         serialPrefix = properties.get("Serial").substring(0, 8);
      }

      int bestScore = 0;
      int modelId = this.defaultModelId;
      Iterator modelIterator = this.models.values().iterator();

      while(modelIterator.hasNext()) {
         DeviceModel model;
         int score;
         if ((score = (model = (DeviceModel)modelIterator.next()).countMatchingRules(machineId, serialPrefix, firmware)) > bestScore) {
            bestScore = score;
            modelId = model.getId();
         }
      }

      return modelId;
   }

   public final User getUserByName(String login) {
      return this.users.get(login);
   }

   /**
    * Looks only at type 17 events, whose data is cast to an EventPayload naming a table.
    */
   public final void handle(Event event) {
      if (event.type == 17) {
         EventPayload change = (EventPayload)event.data;
         if (change.table.equals("models")) {
         } else if (change.table.equals("devices")) {
         }
      }

   }

   /**
    * Returns false only after an SQLException, which is logged; unchecked exceptions from
    * validation reach registerDevice.
    */
   private static boolean checkLicense() {
      boolean valid = false;

      try {
         com.syrolia.rsf.LicenseValidator.validate();
         StorageManager.getStore().getSetting("http_proxy");
         StorageManager.getStore().getSetting("license_key");
         valid = true;
      } catch (SQLException e) {
         EventLog.error(3, "Failed loading settings from database\n\n" + e.getLocalizedMessage());
      }

      return valid;
   }
}
