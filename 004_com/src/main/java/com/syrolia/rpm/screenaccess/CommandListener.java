/*
 * Routes numbered connection events to the owning ScreenAccess. Type 3 opens a connection, and the
 * message, loss and close events are forwarded to its listener; other types are ignored.
 */
package com.syrolia.rpm.screenaccess;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;

final class CommandListener implements EventHandler {
	private ScreenAccess owner;
	
	CommandListener(ScreenAccess owner) {
		this.owner = owner;
	}
	
	public final void handle(Event command) {
		switch (command.type) {
		  case 3:
			  // The new connection overwrites any earlier reference on the owner, and its events
			  // go back through the owner's event handler.
			  this.owner.connection = new Connection(
				 this.owner.address.getHost(),
				 this.owner.address.getPort(),
				 this.owner.eventHandler);

			  this.owner.connection.open();
		      break;
		  case 16:
			  this.owner.listener.messageReceived((String) command.data, command.code);
		      break;
		  case 4:
			  this.owner.listener.connectionLost();
			  break;
		  case 5:
			  this.owner.listener.connectionClosed();
		}
	}
}
