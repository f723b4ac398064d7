/*
 * Handles messages while the registry connection is open, after the timeoutable base state has
 * seen each one. A device update is parsed into a Device and then added, replaced or removed in
 * the store according to its action code. Each device change is followed by an event carrying the
 * device id. Product records change the store in the same way, with updates routed through the
 * assembler so the stored image is kept. Image parts go to the assembler for reassembly.
 */
package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.DeviceUpdate;
import com.syrolia.rsf.serial.ImagePartMessage;
import com.syrolia.rsf.serial.IntRecord;

/**
 * Open connection state: processes device, product and image updates
 * received from the server. 
 */
class RegistryProtocol$OpenState extends AbstractProtocol$AbstractTimeoutableState {

	private RegistryProtocol protocol;
	
	RegistryProtocol$OpenState(RegistryProtocol protocol) {
		super(protocol);
		this.protocol = protocol;
	}
	
	@Override
	public final void onMessage(Message parsedMessage) {
		// The base state sees every message first, before the type dispatch below.
		super.onMessage(parsedMessage);
		
		if (parsedMessage instanceof DeviceUpdate) {
			DeviceUpdate deviceUpdate = (DeviceUpdate) parsedMessage;
			Device parsed = new Device(deviceUpdate.getRecord());
			
			// 0 = add, 1 = update, 2 = delete
			if (deviceUpdate.getAction() == 0) {
				protocol.handler.client.store.addDevice(parsed);
				protocol.handler.dispatchEvent(new Event(
						6, parsed.uniqueId));
			} else if (deviceUpdate.getAction() == 2) {
				// A delete still parses the full record, but only its UniqueId is used.
				protocol.handler.client.store.removeDevice(parsed.uniqueId);
				protocol.handler.dispatchEvent(new Event(
						7, parsed.uniqueId));
			} else if (deviceUpdate.getAction() == 1) {
				protocol.handler.client.store.addDevice(parsed);
				protocol.handler.dispatchEvent(new Event(
						8, parsed.uniqueId));
			}
		} else if (parsedMessage instanceof IntRecord) {
			IntRecord intRecord = (IntRecord) parsedMessage;
			Product parsed = new Product(intRecord.getRecord());
			
			if (intRecord.getValue() == 0) {
				protocol.handler.client.store.addProduct(parsed);
			} else if (intRecord.getValue() == 2) {
				protocol.handler.client.store.removeProduct(parsed.uniqueId);
			} else if (intRecord.getValue() == 1) {
				// An update goes through the assembler so the existing product's image carries
				// over to the new object, and matching devices are notified.
				protocol.handler.updateProduct(parsed);
			}
		} else if (parsedMessage instanceof ImagePartMessage) {
			ImagePartMessage imagePart = (ImagePartMessage) parsedMessage;
			protocol.handler.receivePart(imagePart.getImageId(), imagePart.getData(),
					imagePart.isFirst(), imagePart.isLast());
		}
	}
}
