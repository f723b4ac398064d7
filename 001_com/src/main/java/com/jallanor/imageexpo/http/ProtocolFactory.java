package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolHandler;

/**
 * Session factory.
 */
final class ProtocolFactory implements com.syrolia.rsf.core.ProtocolFactory {
  /**
   * Ctor.
   */
  ProtocolFactory(final HttpServer server) {
  }

  /** {@inheritDoc} */
  @Override
  public ProtocolHandler create(final boolean local, final EventHandler listener) {
    // Every session gets its own protocol. Only the listener is passed on, not the local flag.
    return new HttpServerProtocol(listener);
  }
}
