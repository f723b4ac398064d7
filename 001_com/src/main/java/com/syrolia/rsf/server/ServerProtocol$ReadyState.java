/*
 * Waiting state after a connection opens: it repeatedly sends a handshake carrying the protocol's
 * secure flag. When a ConnectMessage arrives, it moves to the service, device or registry state
 * named by the message's Type value. Heartbeats are ignored, a CloseMessage closes, and any other
 * message is rejected and resets the session; the pending handshake timeout is cancelled on exit.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.messages.CloseMessage;
import com.syrolia.rsf.messages.ConnectMessage;
import com.syrolia.rsf.messages.HandshakeMessage;
import com.syrolia.rsf.messages.Heartbeat;
import com.syrolia.rsf.core.ProtocolMessage;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.Scheduler;
import com.syrolia.rsf.core.TimeoutListener;
import com.syrolia.rsf.server.data.Log;

class ServerProtocol$ReadyState extends ProtocolState implements TimeoutListener {

  private int timeoutCount;
  private ServerProtocol protocol;

  ServerProtocol$ReadyState(ServerProtocol paramServerProtocol) {
    this.protocol = paramServerProtocol;
  }

  @Override
  public final void onEnter(ProtocolMessage paramProtocolMessage) {
    this.timeoutCount = 0;

    // sends session parameters
    sendHandshake();
  }

  @Override
  public final void onExit() {
    Scheduler.cancel(this);
  }

  @Override
  public final void onDeviceMessage(ProtocolMessage message) {
    if (message instanceof ConnectMessage) {
      ConnectMessage connectMsg = (ConnectMessage) message;
      String type = connectMsg.getValue("Type");
      // Type is removed before the message is handed to the next state's entry, which receives it
      // as its connect message.
      connectMsg.removeValue("Type");

      // A Type other than these three causes no transition and no reply.
      if (type.equals("Service")) {
        protocol.transition(new ServerProtocol$ServiceConnectedState(this.protocol), message);
      } else if (type.equals("Device")) {
        protocol.transition(new ServerProtocol$DeviceConnectedState(this.protocol), message);
      } else if (type.equals("Registry")) {
        protocol.transition(new ServerProtocol$RegistryConnectedState(this.protocol), message);
      }
    } else if (message instanceof CloseMessage) {
      protocol.enterClosedState();
    } else if (message instanceof Heartbeat) {
      // no-op
    } else {
      protocol.rejectMessage(message);
      protocol.resetSession();
    }
  }

  public final void onTimeout() {
    // onEnter sends the first handshake and sets the count to 1; each timeout below 15 resends, so
    // the session closes on the timeout after the fifteenth unanswered handshake.
    if (this.timeoutCount < 15) {
      sendHandshake();
    } else {
      Log.write(
        2,
        "Connection establishment from " + this.protocol.session.getRemoteAddress()
          + " failed: handshake timeout.");

      protocol.enterClosedState();
    }
  }

  private void sendHandshake() {
    HandshakeMessage msg = new HandshakeMessage();
    msg.setHandshake(true);
    msg.setSecure(protocol.secure);
    this.protocol.session.transmit(msg);
    Scheduler.scheduleTimeout(this, 1000L);
    this.timeoutCount += 1;
  }
}
