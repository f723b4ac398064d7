/*
 * Holds one queued event-log record, stamped at creation with the current time shifted back by the
 * local zone offset; writeLog passes only the message text to Log.info.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.log.Log;
import java.sql.SQLException;
import java.sql.Timestamp;

final class LogEntry {

  private final Timestamp timestamp;
  private final int level;
  private final int code;
  private final String message;

  LogEntry(final EventLog parent, final int level, final int code,
      final String message) {
    // Odečtení offsetu časové zóny se získá datum a čas v UTC
    final java.util.Date now = new java.util.Date();
    final java.util.Calendar cal = java.util.Calendar.getInstance();
    final int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
    // With a zone one hour ahead of UTC the offset is 3600000 ms, so a moment read as 13:00 local
    // is stored as a Timestamp that reads 12:00 in local time.
    this.timestamp = new Timestamp(now.getTime() - offset);
    this.level = level;
    this.code = code;
    this.message = message;
  }

  final void writeLog() throws SQLException {
    Log.info(message);
  }
}
