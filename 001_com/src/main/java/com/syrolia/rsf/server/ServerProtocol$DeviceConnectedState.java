/*
 * Handles a connection that identified itself as a device. On entry it fills defaults for missing
 * connect parameters and asks the manager to register the device, closing the session if the
 * manager refuses. After that, each incoming packet is routed by type: channel requests get a slot
 * allocated by the manager, data and acks are relayed to the client session that owns their slot,
 * and close or heartbeat messages end the session. Leaving the state always disconnects the device
 * from the manager.
 */
package com.syrolia.rsf.server;

import com.syrolia.log.Logger;
import com.syrolia.rsf.messages.Ack;
import com.syrolia.rsf.messages.ChannelAssign;
import com.syrolia.rsf.messages.ChannelRequest;
import com.syrolia.rsf.messages.CloseMessage;
import com.syrolia.rsf.messages.ConnectMessage;
import com.syrolia.rsf.messages.DataPacket;
import com.syrolia.rsf.messages.Heartbeat;
import com.syrolia.rsf.messages.Packet;
import com.syrolia.rsf.messages.ResendRequest;
import com.syrolia.rsf.messages.SessionClose;
import com.syrolia.rsf.messages.SlotAck;
import com.syrolia.rsf.messages.SlotRelease;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.ProtocolMessage;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.server.data.Log;

import java.util.Map;

class ServerProtocol$DeviceConnectedState extends AbstractProtocol$AbstractTimeoutableState {

  private ServerProtocol protocol;

  ServerProtocol$DeviceConnectedState(ServerProtocol protocol) {
    super(protocol);
    this.protocol = protocol;
  }

  @Override
  public final void onEnter(ProtocolMessage msg) {
    final ConnectMessage message = (ConnectMessage) msg;
    Map paramsMap = message.getParams();

    // Defaults are written into the message's own parameter map before it is passed to
    // connectDevice, so the manager sees all four of these keys.
    if (!paramsMap.containsKey("Serial")) {
      paramsMap.put("Serial", "000000000000000");
    }

    if (!paramsMap.containsKey("Firmware")) {
      paramsMap.put("Firmware", "<unknown>");
    }

    if (!paramsMap.containsKey("MachineId")) {
      paramsMap.put("MachineId", "0");
    }

    if (!paramsMap.containsKey("Bearer")) {
      paramsMap.put("Bearer", "Unknown");
    }

    // On success the connect message is handled first and only then does the base state's entry
    // run; on refusal the session is reset and closed instead.
    if (protocol.manager.connectDevice(protocol.session, paramsMap)) {
      protocol.handleMessage(msg);
      super.onEnter(msg);
    } else {
      protocol.resetSession();
      protocol.enterClosedState();
    }
  }

  @Override
  public final void onDeviceMessage(ProtocolMessage msg) {
    super.onDeviceMessage(msg);

    // Assumes every message reaching this state is a Packet; the slot is read up front and used by
    // the slot-based branches below.
    Packet message = (Packet) msg;
    int slot = message.getSlot();

    if (msg instanceof ChannelRequest) {
      int channel = protocol.manager.allocateSlot(protocol.session);
      // allocateSlot returns -1 when no channel is free; otherwise the device gets a ChannelAssign
      // for that channel and the request is forwarded on it.
      if (channel != -1) {
        ChannelRequest request = (ChannelRequest) msg;
        ChannelAssign assign = new ChannelAssign();
        assign.setChannel(channel);
        assign.setService(request.getService());
        protocol.session.sendMessage(assign);
        protocol.manager.forwardMessage(protocol.session, channel, request.getService(),
          request.getName(), request.getPayload());
      } else {
        Log.write(3, "Unable to allocate new channel for " + protocol.session.getRemoteAddress()
          + ". Maximum number of channels in use.");

        protocol.rejectMessage(msg);
      }
    } else {
      if (msg instanceof SlotRelease) {
        protocol.manager.releaseService(protocol.session, slot);
      } else if (msg instanceof DataPacket || msg instanceof SlotAck) {
        ProtocolSession target;

        if ((target = protocol.manager.getClient(slot)) == null) {
          protocol.rejectMessage(msg);
        } else {

          // A DataPacket that fails its CRC is not forwarded; the device is asked to resend for
          // the same slot and processing stops here.
          if ((msg instanceof DataPacket) && (!message.isCrcValid())) {
            // invalid, requests resend
            Logger.info("CRC failed, requesting resend");
            ResendRequest resend = new ResendRequest();
            resend.setSlot(slot);
            protocol.session.sendMessage(resend);
            return;
          }

          if (protocol.secure && (msg instanceof DataPacket)) {
            protocol.handleMessage(msg);
          }

          target.send(msg);
        }
      } else if (msg instanceof SessionClose) {
        ProtocolSession target;

        if ((target = protocol.manager.getClient(slot)) != null) {
          target.close();
        }
      } else if (msg instanceof CloseMessage || msg instanceof Heartbeat) {
        // Unlike the ready state, a Heartbeat here ends the session just as a CloseMessage does.
        protocol.enterClosedState();

      } else if (msg instanceof Ack) {
        // no-op, do nothing
      } else {
        protocol.rejectMessage(msg);
      }
    }
  }

  @Override
  public final void onExit() {
    super.onExit();
    protocol.manager.disconnectDevice(protocol.session);
  }
}
