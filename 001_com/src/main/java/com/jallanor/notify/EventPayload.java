package com.jallanor.notify;

/**
 * Payload of a DB change event (type 17): the name of the changed table.
 */
public final class EventPayload {

  public final String table;

  public EventPayload(final String table) {
    this.table = table;
  }

}
