/*
 * Creates a new ServerProtocol on every call, passing clientMode and listener straight through.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolHandler;

final class ServerProtocolFactory implements com.syrolia.rsf.core.ProtocolFactory {
   public final ProtocolHandler create(boolean clientMode, EventHandler listener) {
      return new ServerProtocol(clientMode, listener);
   }
}
