/*
 * Server side of the wire protocol. Each instance owns a PacketReader that decodes incoming
 * messages through the handlers registered in the constructor, and it moves between ready and
 * closed states through BaseProtocol's setState. The static helpers build replies
 * (acknowledgements and connect answers) and send them on the protocol's connection.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.BaseProtocol;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.messages.AckHandler;
import com.syrolia.rsf.messages.ConfigHandler;
import com.syrolia.rsf.messages.ConnectHandler;
import com.syrolia.rsf.messages.DataMessage;
import com.syrolia.rsf.messages.ErrorHandler;
import com.syrolia.rsf.messages.KeepAliveHandler;
import com.syrolia.rsf.messages.PacketReader;
import com.syrolia.rsf.messages.ReleaseHandler;
import com.syrolia.rsf.messages.SniffDataHandler;
import com.syrolia.rsf.messages.SniffHeaderHandler;
import com.syrolia.rsf.messages.SniffTrailerHandler;
import com.syrolia.rsf.messages.StatusHandler;
import com.syrolia.rsf.messages.TimeoutHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerProtocol extends BaseProtocol
{
	private final PacketReader parser;
	/**
	 * Shared singleton, so every protocol instance works against the same slot table and device
	 * registry.
	 */
	final DevUiManager manager;
	ConnectionListener listener;
	
	final boolean secure;
	
	/**
	 * -1 until set elsewhere.
	 */
	protected int deviceId = -1;
	protected ProtocolSession client;
	
	public ServerProtocol(boolean secure, ConnectionListener listener) 
	{
		this.secure = secure;
    	
    	// The parser must exist before handlers are registered on it, and the handlers must be
    	// registered before readMessage is first called.
    	parser = new PacketReader();
    	
    	this.listener = listener;
    	
    	manager = DevUiManager.getInstance();
    	parser.register(new SniffTrailerHandler());
    	parser.register(new ConnectHandler());
    	parser.register(new SniffDataHandler());
    	parser.register(new AckHandler());
    	parser.register(new ErrorHandler());
    	parser.register(new TimeoutHandler());    	
    	parser.register(new KeepAliveHandler());
    	parser.register(new SniffHeaderHandler());
    	parser.register(new ReleaseHandler());
    	parser.register(new ConfigHandler());
    	parser.register(new StatusHandler());
	}
	
	@Override
    public final Message readMessage(DataInputStream in) throws IOException
    {
    	// Parsing is delegated entirely to the PacketReader and its registered handlers.
    	return parser.read(in);
    }

    
	public final void enterReadyState() {
	    // Each call installs a fresh state object bound to this protocol.
	    setState(new ServerProtocol$ReadyState(this), null);
   }
	
	public final void enterClosedState() {
		setState(new ServerProtocol$ClosedState(this), null);
	}

	/**
	 * Acknowledges a data message with its id.
	 */
	static void sendAck(ServerProtocol protocol, Message message) {
		// The cast throws ClassCastException if the message is not a DataMessage; the reply
		// carries the same id so the sender can pair it.
		AckHandler ack = new AckHandler();
		ack.setId(((DataMessage) message).getId());
		protocol.connection.send(ack);
	}

	static void sendEmptyAck(ServerProtocol protocol) {
		// The acknowledgement is sent without an id being set.
		protocol.connection.send(new AckHandler());
	}

	/**
	 * Answers a data message with a connect message carrying its id.
	 */
	static void sendConnectReply(ServerProtocol protocol, Message message) {
		// Same id-echo scheme as sendAck, but the reply is a connect message.
		ConnectHandler reply = new ConnectHandler();
		reply.setId(((DataMessage) message).getId());
		protocol.connection.send(reply);
	}
}
