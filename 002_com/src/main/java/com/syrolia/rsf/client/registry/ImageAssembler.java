package com.syrolia.rsf.client.registry;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ImageAssembler
{
	private List<byte[]> parts;

	private Integer currentImageId;

	final RegistryClient client;

	ImageAssembler(RegistryClient client)
	{
		this.client = client;
		this.parts = new ArrayList<byte[]>();
	}

	public void dispatchEvent(Event event)
	{
		client.dispatcher.fireEvent(event);

		// Event 4 closes the client after listeners have been notified.
		if (event.type == 4)
			client.close();
	}

	public void updateProduct(Product parsed)
	{
		Product product = client.store.getProduct(parsed.uniqueId);

		if (product != null)
		{
			// The previously assembled image is kept, because product records arrive without image
			// data.
			parsed.image = product.image;
		}
		client.store.addProduct(parsed);

		notifyDevices(parsed.uniqueId);
	}

	public void receivePart(Integer imageId, byte[] data, boolean first, boolean last)
	{
		// A first part always starts a new image and discards any parts that were incomplete.
		if (first)
		{
			parts.clear();
			parts.add(data);

			currentImageId = imageId;
		}
		else
		{
			// A non-first part that belongs to a different image is logged and dropped. Its last
			// flag still triggers assembly of the parts collected so far.
			if (imageId.equals(currentImageId))
			{
				parts.add(data);
			}
			else
			{
				Log.severe("Unexpected image part received: " + imageId + ", expected " + currentImageId);
			}
		}

		if (last)
		{
			// The parts are joined in the order they arrived. For example, parts of 3 and 5 bytes
			// give an 8-byte image.
			int total = 0;

			for (byte[] part : parts)
			{
				total += part.length;
			}

			int offset = 0;
			byte[] image = new byte[total];

			for (byte[] part : parts)
			{
				System.arraycopy(part, 0, image, offset, part.length);
				offset += part.length;
			}

			parts.clear();

			// assign the image to product (imageId shoud equal the productId);
			client.store.setProductImage(imageId, image);
			// After assembly the current id is reset to 0, so following non-first parts only match
			// an image with id 0.
			currentImageId = new Integer(0);

			// send to clients interested in this product id
			notifyDevices(imageId);
		}
	}

	/**
	 * Sends device update events for devices that have the given model id.
	 * This is to notify them that the icon of their devices should be reloaded.
	 * @param modelId The model id whose devices are notified.
	 */
	private void notifyDevices(Integer modelId)
	{
		Collection<Device> devices = client.store.listDevices();

		for (Device device : devices)
		{
			// A device whose modelId is null makes this comparison throw. Devices created from
			// records always get an Integer, defaulting to 0.
			if (device.modelId.equals(modelId))
			{
				dispatchEvent(
						new Event(8, device.uniqueId));
			}
		}
	}
}
