/*
 * Serves a service client: on entry it logs the user in, and a later ServiceRequest asks the
 * manager to connect it to a device service. From then on its data packets are relayed to that
 * device's primary session on the assigned slot, with the protocol's client and deviceId fields
 * holding the link. On exit the device is told the session closed, the service is released and
 * deviceId goes back to -1. Reservation changes from the channel registry can warn the user or
 * close the connection.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.messages.Ack;
import com.syrolia.rsf.messages.AttachMessage;
import com.syrolia.rsf.messages.CloseMessage;
import com.syrolia.rsf.messages.ConnectMessage;
import com.syrolia.rsf.messages.DataPacket;
import com.syrolia.rsf.messages.NotificationMessage;
import com.syrolia.rsf.messages.Packet;
import com.syrolia.rsf.messages.ServiceRequest;
import com.syrolia.rsf.messages.SessionClose;
import com.syrolia.rsf.messages.SlotAck;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.ProtocolMessage;
import com.syrolia.rsf.server.data.ChannelRegistry;
import com.syrolia.rsf.server.data.RegistryListener;

class ServerProtocol$ServiceConnectedState extends AbstractProtocol$AbstractTimeoutableState
    implements RegistryListener {

  private ServerProtocol protocol;

  ServerProtocol$ServiceConnectedState(ServerProtocol paramServerProtocol) {
    super(paramServerProtocol);
    this.protocol = paramServerProtocol;
  }

  @Override
  public final void onEnter(ProtocolMessage msg) {
    super.onEnter(msg);

    ConnectMessage m = (ConnectMessage) msg;

    if (protocol.manager.login(protocol.session, m.getValue("Identity"), m.getValue("Password"))) {
      protocol.handleMessage(msg);
    } else {
      protocol.resetSession();
      protocol.enterClosedState();
    }
  }

  @Override
  public final void onDeviceMessage(ProtocolMessage msg) {
    super.onDeviceMessage(msg);

    Packet message = (Packet) msg;
    int slot = message.getSlot();

    if (msg instanceof ServiceRequest) {

      ServiceRequest request = (ServiceRequest) msg;
      int serviceId = request.getServiceId();
      ClientSession clientSession = protocol.manager.connectService(protocol.session, serviceId,
        request.getKey());
      // On success the user is registered for reservation events on this service id, and both
      // sides are told the assigned slot: the device gets an AttachMessage and the client a
      // SlotAck.
      if (clientSession != null) {
        ChannelRegistry.register(this, protocol.manager.getDevices().findUser(protocol.session),
          serviceId);

        protocol.client = clientSession.getPrimary();
        protocol.deviceId = clientSession.getSlot();

        AttachMessage attach = new AttachMessage();
        attach.setSlot(protocol.deviceId);
        protocol.client.send(attach);

        SlotAck ack = new SlotAck();
        ack.setSlot(protocol.deviceId);
        protocol.session.send(ack);
      } else {
        protocol.rejectMessage(msg);
        protocol.resetSession();
        protocol.enterClosedState();
      }

    } else if (msg instanceof DataPacket) {

      // A packet for any slot other than the attached one, or one sent before a service was
      // attached, is rejected and the session is reset and closed.
      if ((slot != protocol.deviceId) || (protocol.client == null)) {
        protocol.rejectMessage(msg);
        protocol.resetSession();
        protocol.enterClosedState();
      } else {
        protocol.client.send(msg);
      }

    } else if (msg instanceof CloseMessage) {

      protocol.enterClosedState();

    } else if (msg instanceof Ack) {

      // no-op: just ignores ack packets

    } else {

      // in case of anything else, signals an error
      protocol.rejectMessage(msg);

    }
  }

  @Override
  public final void onExit() {
    super.onExit();
    ChannelRegistry.unregister(this);

    // The SessionClose is sent only if a device was attached, and client is cleared afterwards so
    // the link is not reused.
    if (protocol.client != null) {
      SessionClose close = new SessionClose();
      close.setSlot(protocol.deviceId);
      protocol.client.send(close);
      protocol.client = null;
    }

    protocol.manager.disconnectService(protocol.session, protocol.deviceId);
    protocol.deviceId = -1;
  }

  public final void onReservationChange(int id, boolean active) {
    // Only the end of a reservation matters here: the user is told it expired and the connection
    // is closed.
    if (!active) {
      NotificationMessage notification = new NotificationMessage();
      notification.put("Type", "Error");
      notification.put("Message", "Your reservation has expired. Closing connection.");
      protocol.session.send(notification);

      protocol.enterClosedState();
    }
  }

  /**
   * timeToEnd is divided by 60000, treating it as milliseconds: 300000 gives 5 minutes, and 119999
   * gives 1 because long division truncates.
   */
  public final void onReservationWarning(long timeToEnd) {
    NotificationMessage notification = new NotificationMessage();
    notification.put("Type", "Warn");
    notification
      .put(
        "Message",
        "Your reservation will expire in " + (timeToEnd / 60L / 1000L)
          + " minutes. Please finish your work before that.");
    protocol.session.send(notification);
  }
}
