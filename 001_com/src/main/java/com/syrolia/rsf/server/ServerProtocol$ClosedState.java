/*
 * Closed protocol state whose only action, on entry, is to notify the owning protocol's listener
 * with a ConnectionEvent of type 4; it handles no messages itself.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ProtocolMessage;
import com.syrolia.rsf.core.ProtocolState;

class ServerProtocol$ClosedState extends ProtocolState {

  private ServerProtocol protocol;

  ServerProtocol$ClosedState(ServerProtocol paramServerProtocol) {
    this.protocol = paramServerProtocol;
  }

  @Override
  public final void onEnter(ProtocolMessage paramProtocolMessage) {
    this.protocol.listener.onRegistryEvent(new ConnectionEvent(4));
  }
}
