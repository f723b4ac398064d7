/*
 * Producers on any thread append entries under the instance lock and notify; the single daemon
 * thread, started by the first call to getInstance, takes them in arrival order and writes each,
 * so callers never wait on the write itself.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.log.Log;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Singleton providing logging facilities to entire RSF server.
 * All incoming log requests are queued and processed by a separate thread.
 */
public final class EventLog implements Runnable {

  private static EventLog instance;
  private ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
  private Thread thread = new Thread(this, "RSF-EventLog");

  private EventLog() {
    thread.setDaemon(true);
    thread.start();
  }

  public static void info(int code, String message) {
    getInstance().enqueue(1, code, message);
  }

  public static void warning(int code, String message) {
    getInstance().enqueue(2, code, message);
  }

  public static void error(int code, String message) {
    getInstance().enqueue(3, code, message);
  }

  public static void debug(int code, String message) {
    getInstance().enqueue(6, 1, message);
  }

  /**
   * Runs on the caller's thread; the notify wakes the writer thread if it is waiting on an empty
   * queue.
   */
  private synchronized void enqueue(int level, int code, String message) {
    entries.add(new LogEntry(instance, level, code, message));
    notify();
  }

  private synchronized LogEntry dequeue() throws InterruptedException {
    if (entries.size() == 0) wait();
    return entries.remove(0);
  }

  private static synchronized EventLog getInstance() {
    if (instance == null) instance = new EventLog();
    return instance;
  }

  @Override
  public final void run() {
    try {
      while (!Thread.interrupted())
        try {
          // A failed write is reported and the loop goes on with the next entry; only an interrupt
          // ends the thread.
          dequeue().writeLog();
        } catch (SQLException e) {
          Log.severeWithCause("Failed saving an EventLog entry to database",
            e);
        }
    } catch (InterruptedException e) {
      Log.info("EventLog thread closed");
    }
  }
}
