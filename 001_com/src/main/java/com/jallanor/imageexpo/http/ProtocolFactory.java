package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.SessionEndpoint;
import com.syrolia.rsf.core.SessionFactory;

/**
 * Session factory.
 */
final class ProtocolFactory implements SessionFactory {
  /**
   * Ctor.
   */
  ProtocolFactory(final HttpServer server) {
  }

  /** {@inheritDoc} */
  @Override
  public SessionEndpoint createSession(final boolean local, final ConnectionListener listener) {
    // Every session gets its own protocol. Only the listener is passed on, not the local flag.
    return new HttpServerProtocol(listener);
  }
}
