package com.syrolia.rsf.server.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Ordered by start date, then by ID; uses raw Comparable, so compareTo throws ClassCastException
 * for non-reservations.
 */
public final class Reservation implements Comparable
{
	// ID in database
	private Integer id;
	// ID of user who booked the reservation
	private int userId;
	// ID of device that is reserved
	private int deviceId;
	// Start date (reservation immediately becomes active after this point)
	private Date begins;
	// Expiration date (afterwards the reservation is no longer usable)
	private Date ends;
	// Is the reservation active
	private boolean active;

	// Empty reservation, filled from database
	Reservation()
	{
		this.active = false;
	}

	// Set whether the reservation is active
	public final void setActive(boolean active)
	{
		this.active = active;
	}

	// Tells if the reservation is active
	public final boolean isActive()
	{
		return this.active;
	}

	// Reservation ID in database
	public final Integer getId()
	{
		return this.id;
	}

	// Reserved device
	public final int getDeviceId()
	{
		return this.deviceId;
	}

	// Is the reservation currently active
	public final boolean isActiveAt(Date now)
	{
		// Both bounds are exclusive: at exactly the start or end instant the reservation counts as
		// inactive.
		return (this.ends.after(now) && this.begins.before(now));
	}

	// Remaining time in milliseconds
	public final long remainingTime(Date now)
	{
		long milliseconds = this.ends.getTime() - now.getTime();

		// Clamped so callers never see a negative remaining time once the end has passed.
		if (milliseconds < 0)
			milliseconds = 0;
		return milliseconds;
	}

	// Has the reservation expired
	public final boolean endsBefore(Date now)
	{
		return this.ends.before(now);
	}

	// Checks whether this reservation matches specified client
	public final boolean matches(int userId, int deviceId)
	{
		return (deviceId == this.deviceId && userId == this.userId);
	}

	// Is the reservation owned by specified user
	public final boolean belongsToUser(int userId)
	{
		return (userId == this.userId);
	}

	// Populate reservation from database result
	public static Reservation fromResultSet(ResultSet result)
		throws SQLException
	{
		Reservation reservation = new Reservation();

		// Active is left false here; the manager sets it when it first notices the reservation is
		// active.
		reservation.id = result.getInt("id");
		reservation.userId = result.getInt("user_id");
		reservation.deviceId = result.getInt("device_id");
		reservation.begins = DateUtil.toDate(result.getTimestamp("begins"));
		reservation.ends = DateUtil.toDate(result.getTimestamp("ends"));
		return reservation;
	}

	// String description
	public final String toString()
	{
		StringBuilder text = new StringBuilder();

		text.append("Reservation [");
		text.append(this.id);
		text.append("] ");
		text.append(this.userId);
		text.append(',');
		text.append(this.deviceId);
		text.append(" (");
		text.append(this.begins);
		text.append(" -> ");
		text.append(this.ends);
		text.append(") ");
		text.append(this.active);
		return text.toString();
	}

	// Compare with another reservation
	// (smallest = started first, has smallest ID)
	public final int compareTo(Object o)
	{
		Reservation other = (Reservation)o;

		// Sort by start date
		int result = this.begins.compareTo(other.begins);

		// Use the smaller in ID if identical dates
		if (result == 0)
			result = this.id.intValue() - other.id.intValue();
		return result;
	}
}
