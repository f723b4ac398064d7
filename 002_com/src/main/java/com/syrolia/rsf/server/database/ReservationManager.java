package com.syrolia.rsf.server.database;

import com.jallanor.notify.DbNotifier;
import com.jallanor.notify.EventPayload;
import com.syrolia.log.Log;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.Timeoutable;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton; while never initialized, static queries treat every device as allowed and return no
 * reservations.
 */
public final class ReservationManager implements EventHandler, Timeoutable
{
	// The singleton manager instance
	private static ReservationManager instance;

	// Map of active reservations
	private ConcurrentHashMap<Integer, Reservation> reservations;
	// Users currently waiting for reservation
	private ConcurrentHashMap<Listener, Client> watchers;
	
	// Create the single instance
	public static synchronized void initialize()
	{
		// Synchronized with a null check so repeated start calls keep the first instance and its
		// scheduled timer.
		if (ReservationManager.instance == null)
			ReservationManager.instance = new ReservationManager();
	}
	
	// Created when first needed
	private ReservationManager()
	{
		// Create empty list
		this.reservations = new ConcurrentHashMap<Integer, Reservation>();
		this.watchers = new ConcurrentHashMap<Listener, Client>();

		// Get all current/future reservations
		StorageManager.getStore().loadReservations(this.reservations);

		// Listen to events from WebUI
		DbNotifier.addListener(this);

		// Start checking at 1/2 minute intervals
		TimeoutScheduler.schedule(this, 30 * 1000L);
	}
	
	// Begin watching a device reservation status changes
	public static void addWatcher(Listener listener, User user, int deviceId)
	{
		// If no need to monitor...
		if (ReservationManager.instance == null || user == null)
			return;
		if (user.hasPluginTag())
			return;
		// A second registration with the same listener replaces the earlier one, also resetting
		// its warning flag.
		ReservationManager.instance.watchers.put(
			listener, ReservationManager.instance.new Client(
				listener, user, deviceId));
	}

	// Stop watching
	public static void removeWatcher(Listener listener)
	{
		if (ReservationManager.instance != null)
			ReservationManager.instance.watchers.remove(listener);
	}
	
	/********************************************************
	 * General callback for a reservation (any device)
	 ********************************************************/
	// Checks whether specified client is booked to use specified device
	public static boolean isReserved(User user, int deviceId)
	{
		// If reservations do not matter...
		if (ReservationManager.instance == null)
			return true;

		// Use internal
		return ReservationManager.instance.hasActiveReservation(
			user, deviceId);
	}

	// Get the active reservation of the user for the device
	public static Reservation findReservation(User user, int deviceId)
	{
		// If reservations do not matter or none found
		if (ReservationManager.instance == null)
			return null;

		// Go for it
		Date now = new Date();

		// Test each reservation, whether they approve the device as whole
		for (Reservation reservation: ReservationManager.instance.reservations
			.values())
				if (reservation.isActiveAt(now) && reservation.matches(
					user.getUserId(), deviceId))

			// Got an active reservation
			return reservation;

		// None found
		return null;
	}

	// Extend an existing reservation
	public static void renewReservation(Reservation reservation)
		throws SQLException
	{
		// If running without the service...
		if (ReservationManager.instance == null)
			return;

		// New end: five minutes ahead, rounded down to five minutes
		Integer id = reservation.getId();
		// Example: now 10:07:30 gives 10:12:30, rounded down to 10:10:00, so the extension adds
		// between 0 and 5 minutes past now.
		Date now = new Date();
		Date end = new Date(now.getTime() + 5 * 60 * 1000);
		end = new Date(end.getTime() - end.getTime() % (5 * 60 * 1000));
		Timestamp extended = new Timestamp(end.getTime());

		// Ask the store to update it
		StorageManager.getStore().updateReservationEnd(
			id.intValue(), extended);

		// All done, simply reload
		ReservationManager.instance.reload(id.intValue());
	}
	
	/********************************************************
	 * Account for changes in the set of reservations
	 ********************************************************/
	// Periodic check of all reservations
	public final void onTimeout()
	{
		// Each timeout reschedules itself after the try block, so one failing pass does not stop
		// later checks.
		try
		{
			// Get current date
			Date now = new Date();

			// Walk over all
			for (Reservation reservation: this.reservations.values())
			{
				// Now active or inactive?
				boolean value = reservation.isActiveAt(now);

				// If really changed state (processed only once)...
				if (value != reservation.isActive())
					this.notifyChanged(reservation, value);

				// Else if active...
				else if (value)
				{
					// Check if time taken
					long remaining = reservation.remainingTime(now);

					// If only a few minutes left...
					if (remaining < (6 * 60 * 1000))

						// Single client notifications
						this.notifyExpiring(reservation, remaining);
				}

				// Or else if already ended...
				else if (reservation.endsBefore(now))
				{
					// Not interesting anymore
					this.reservations.remove(reservation.getId());
				}
			}
		}
		catch (Throwable e)
		{
			EventLog.error(3,
				"Critical error while processing reservations\n\n" +
				Log.stackTraceText(e));
		}

		// Start checking again after half a minute
		TimeoutScheduler.schedule(this, 30 * 1000L);
	}
	
	// Got a new or changed reservation
	public final void handle(Event event)
	{
		// Exceptions are logged rather than propagated so a bad event does not disrupt the event
		// dispatcher.
		try
		{
			// Skip everything else
			if (event.type == 17)
			{
				EventPayload data = (EventPayload)event.data;

				if (data.table.equals("reservations"))
				{
				}
			}
		}
		catch (Exception e)
		{
			// If something failed
			EventLog.error(3,
				"Failed to load a reservation created/updated by WebUI" +
				"\n\n" + Log.stackTraceText(e));
		}
	}

	/********************************************************
	 * Utility methods
	 ********************************************************/
	// Keep up to date with database
	private void reload(int reservationId)
		throws SQLException
	{
		// Load current from database
		Reservation reservation = StorageManager.getStore().findReservation(
			reservationId);
			
		// Update or add
		Reservation existing = this.reservations.put(
			reservation.getId(), reservation);

		// Same active status as previously or not
		boolean value = ((existing != null)? existing.isActive(): false);

		// Set flag
		reservation.setActive(value);

		// If the active state now differs
		boolean active = reservation.isActiveAt(new Date());
		// New reservations start inactive, so one already running triggers a notification
		// immediately.
		if (active != value)
		{
			// Do global notifications
			this.notifyChanged(reservation, active);
		}
	}

	// Notify all listeners
	private void notifyChanged(Reservation reservation, boolean active)
	{
		// Device ID 0 on a client means it watches all devices of the user; unloaded users are
		// always notified.
		Log.info(
			"Reservation changed: " + reservation + ", " + active);

		// Store the new state
		reservation.setActive(active);

		// For everyone
		for (Client client: this.watchers.values())
		{
			// If no need to notify...
			if (!(reservation.belongsToUser(client.user.getUserId()) &&
				(client.deviceId == 0 ||
					client.deviceId == reservation.getDeviceId()) ||
				!client.user.isLoaded()))
				continue;

			// May not like what they get but let them decide
			try
			{
				// Each listener is called in its own try so one failing listener does not block
				// the rest.
				client.listener.onStatus(
					reservation.getDeviceId(), active);
			}
			catch (Exception e)
			{
				// If something failed
				EventLog.error(3,
					"Critical error while reporting a change in a " +
					"reservation\n" + Log.stackTraceText(e));
			}
		}
	}

	// Check if the client can use the device (specific device)
	private boolean hasActiveReservation(User user, int deviceId)
	{
		// Plug-in registered users are allowed to any
		if (user.hasPluginTag())
			return true;

		// Get current time
		Date now = new Date();

		// Test each reservation, whether they approve the device as whole
		for (Reservation reservation: this.reservations.values())
			if (reservation.isActiveAt(now) && reservation.matches(
				user.getUserId(), deviceId))

			// Got an active reservation
			return true;

		// None found
		return false;
	}

	// Tell user about expiration
	private void notifyExpiring(Reservation reservation, long remaining)
	{
		// For everyone
		for (Client client: this.watchers.values())
		{
			// If no need to notify...
			if (!(reservation.belongsToUser(client.user.getUserId()) &&
				client.deviceId == reservation.getDeviceId() &&
				!client.warned))
				continue;

			// May not like what they get but let them decide
			try
			{
				// Flag is set only after a successful call, so a failing listener is retried on
				// the next pass.
				client.listener.onTimeout(remaining);
				client.warned = true;
			}
			catch (Exception e)
			{
				// If something failed
				EventLog.error(3,
					"Critical error while trying to warn about an " +
					"expiring reservation\n" + Log.stackTraceText(e));
			}
		}
	}
	
	/********************************************************
	 * Internal client
	 ********************************************************/
	private class Client
	{
		// Device monitored
		int deviceId;

		// Listener of device reservation
		Listener listener;
		
		// User waiting for device
		User user;

		// Has a warning been given to this user
		boolean warned;

		// Constructor
		Client(Listener listener, User user, int deviceId)
		{
			this.listener = listener;
			this.user = user;
			this.deviceId = deviceId;
		}
	}
}
