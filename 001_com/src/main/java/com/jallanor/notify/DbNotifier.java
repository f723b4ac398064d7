package com.jallanor.notify;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.EventDispatcher;

/**
 * DB change notifier.
 */
public final class DbNotifier {
  /** Singleton instance. */
  private static final DbNotifier INSTANCE = new DbNotifier();

  /** Event dispatcher. */
  private EventDispatcher dispatcher = new EventDispatcher();

  /**
   * Ctor, names the dispatcher's owner.
   */
  private DbNotifier() {
    // Runs during class initialization, so the owner name is set before any listener can be added.
    dispatcher.setOwnerName("DbNotify");
  }

  /**
   * Register listener.
   * @param listener connection listener
   */
  public static void addListener(final EventHandler listener) {
    // All listeners share the singleton's one dispatcher.
    INSTANCE.dispatcher.addListener(listener);
  }

  /**
   * Passes a change event to every listener.
   * @param event DB change event
   */
  public static void fire(final Event event) {
    INSTANCE.dispatcher.fireEvent(event);
  }

}
