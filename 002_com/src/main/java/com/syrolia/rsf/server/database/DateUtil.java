/*
 * Shifts a timestamp forward by the local zone's current offset, the reverse of the shift LogEntry
 * applies when stamping entries.
 */
package com.syrolia.rsf.server.database;

import java.util.Calendar;

public final class DateUtil {

  public static java.util.Date toDate(java.sql.Timestamp timestamp) {
    final Calendar cal = Calendar.getInstance();
    final int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
    return new java.util.Date(timestamp.getTime() + offset);
  }
}
