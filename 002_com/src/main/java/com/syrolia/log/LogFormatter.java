/*
 * Turns each log record into text: the lowercased level padded to 8 characters, the time, then
 * "Class.method( "message" )" padded or cut to 120 characters, then the first parameter in
 * brackets on the same line, and the stack trace of a second parameter when there is one. Log
 * supplies the thread name as the first parameter and, for its cause-taking methods, the exception
 * as the second. format is synchronized because every call reuses the instance's Date and the
 * static SimpleDateFormat.
 */
package com.syrolia.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Custom formatter for log output.  
 */
public class LogFormatter extends Formatter {
  /**
   * Pattern "kk" is the hour of day in the range 1 to 24, so midnight prints as 24.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd kk:mm:ss.SSS");
  private final Date date = new Date();

  @Override
  public synchronized String format(LogRecord logrecord) {
    StringBuffer output = new StringBuffer();

    String level = logrecord.getLevel().getLocalizedName().toLowerCase();
    // With "info:" (5 characters), the level is padded to 8 characters as "info:   ", so the
    // timestamp starts in the same column for every level.
    appendPadded(output, level + ':', 8);

    date.setTime(logrecord.getMillis());
    output.append(dateFormat.format(date));
    output.append(' ');

    String className = logrecord.getSourceClassName();
    // Only the text after the last dot is kept, so "com.syrolia.rpm.platform.Platform" prints as
    // "Platform".
    className = className.substring(className.lastIndexOf('.') + 1);

    StringBuilder message = new StringBuilder();
    message.append(className);
    message.append('.');
    message.append(logrecord.getSourceMethodName());
    message.append("( \"");
    message.append(logrecord.getMessage());
    message.append("\" )");
    appendPadded(output, message.toString(), 120);

    Object[] parameters = logrecord.getParameters();
    if (parameters.length > 0) {
      output.append("[" + parameters[0] + "]\n");
    }
    if (parameters.length > 1) {
      Throwable t = (Throwable) parameters[1];
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      pw.close();
      output.append(sw.toString());
    }

    return output.toString();
  }

  /**
   * A string of minLen characters or more is cut to exactly minLen; a shorter one is followed by
   * spaces up to minLen, so the field width is always minLen.
   */
  private static void appendPadded(StringBuffer buf, String str, int minLen) {
    if (minLen <= str.length()) {
      buf.append(str.substring(0, minLen));
    } else {
      buf.append(str);
      int indent = minLen - str.length();
      for (int i = 0; i < indent; i++) {
        buf.append(' ');
      }
    }
  }
}
