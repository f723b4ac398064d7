/*
 * Implements the server side of the protocol. The constructor registers the readable message types
 * with a CommandRegistry, and readMessage hands decoding to it. Connecting and disconnecting
 * switch the protocol to a ServerProtocol$ReadyState or a ServerProtocol$ClosedState built with
 * this instance. The static helpers send a ConnectAckMessage or DisconnectMessage over the
 * connection, echoing the request id when they answer a request. Each instance takes the shared
 * ConnectionManager when it is built.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.CommandRegistry;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DataMessage;
import com.syrolia.rsf.serial.DisconnectChannelMessage;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.ErrorMessage;
import com.syrolia.rsf.serial.FetchImageRequest;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.serial.PingCommand;
import com.syrolia.rsf.serial.RelayRequest;
import com.syrolia.rsf.serial.ReleaseChannelRequest;
import com.syrolia.rsf.serial.RequestMessage;
import com.syrolia.rsf.serial.ServiceConnectRequest;
import com.syrolia.rsf.serial.ServiceMessage;
import com.syrolia.rsf.serial.StatusMessage;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerProtocol extends Protocol {
   private final CommandRegistry messageReader = new CommandRegistry();
   final boolean clientMode;
   final ConnectionManager connectionManager;
   EventHandler listener;
   /**
    * Slot id tied to this connection, -1 until one is assigned; the fields here are
    * package-visible, so other code in this package, the state classes included, can read and
    * change them.
    */
   protected int slotId = -1;
   protected Connection device;

   public ServerProtocol(boolean clientMode, EventHandler listener) {
      this.clientMode = clientMode;
      this.listener = listener;
      this.connectionManager = ConnectionManager.getInstance();
      this.messageReader.register(new InfoCommand());
      this.messageReader.register(new ConnectAckMessage());
      this.messageReader.register(new HeartbeatMessage());
      this.messageReader.register(new DisconnectMessage());
      this.messageReader.register(new ServiceMessage());
      this.messageReader.register(new StatusMessage());
      this.messageReader.register(new DataMessage());
      this.messageReader.register(new PingCommand());
      this.messageReader.register(new KeyValueRequest());
      this.messageReader.register(new CloseRequest());
      this.messageReader.register(new FetchImageRequest());
      this.messageReader.register(new ErrorMessage());
      this.messageReader.register(new RelayRequest());
      this.messageReader.register(new ReleaseChannelRequest());
      this.messageReader.register(new DisconnectChannelMessage());
      this.messageReader.register(new ServiceConnectRequest());
   }

   /**
    * Hands decoding of the next message on the stream to the registry built in the constructor;
    * IOException propagates to the caller.
    */
   @Override
   public final Message readMessage(DataInputStream stream) throws IOException {
      return this.messageReader.read(stream);
   }

   public final void onConnect() {
      this.changeState(new ServerProtocol$ReadyState(this), null);
   }

   public final void onDisconnect() {
      this.changeState(new ServerProtocol$ClosedState(this), null);
   }

   /**
    * Replies with a DisconnectMessage that carries the request's id; the request has to be a
    * RequestMessage, or the cast throws ClassCastException.
    */
   static void rejectMessage(ServerProtocol protocol, Message request) {
      DisconnectMessage reply;
      (reply = new DisconnectMessage()).setRequestId(((RequestMessage)request).getRequestId());
      protocol.connection.send(reply);
   }

   /**
    * Sends a DisconnectMessage with no request id set, for refusals not tied to a request.
    */
   static void rejectConnection(ServerProtocol protocol) {
      protocol.connection.send(new DisconnectMessage());
   }

   /**
    * Counterpart of rejectMessage: sends a ConnectAckMessage echoing the request id, with the same
    * RequestMessage cast.
    */
   static void acceptMessage(ServerProtocol protocol, Message request) {
      ConnectAckMessage reply;
      (reply = new ConnectAckMessage()).setRequestId(((RequestMessage)request).getRequestId());
      protocol.connection.send(reply);
   }
}
