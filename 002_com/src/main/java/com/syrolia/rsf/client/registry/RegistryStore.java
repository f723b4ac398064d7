/*
 * Keeps devices and products keyed by their unique ids in concurrent maps, so writes from the
 * protocol and reads from callers can overlap. Adding an item whose id already exists replaces the
 * earlier entry.
 */
package com.syrolia.rsf.client.registry;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client database storage for registry information.
 */
public final class RegistryStore
{
	private final Map<Integer, Device> devices = new ConcurrentHashMap<Integer, Device>();

	private final Map<Integer, Product> products = new ConcurrentHashMap<Integer, Product>();

	public final Collection<Device> listDevices()
	{
		// Returns a live view backed by the map, not a copy, so later additions and removals show
		// through it.
		return this.devices.values();
	}

	public final Device getDevice(Integer deviceId)
	{
		return this.devices.get(deviceId);
	}

	public final Product getProduct(Integer productId)
	{
		return this.products.get(productId);
	}

	RegistryStore()
	{
	}

	final void addDevice(Device device)
	{
		this.devices.put(device.uniqueId, device);
	}

	final void removeDevice(Integer deviceId)
	{
		this.devices.remove(deviceId);
	}

	final void addProduct(Product product)
	{
		this.products.put(product.uniqueId, product);
	}

	final void removeProduct(Integer productId)
	{
		this.products.remove(productId);
	}

	final void setProductImage(Integer productId, byte[] imageData)
	{
		Product product = this.products.get(productId);

		// An image for a product id that is not stored is dropped.
		if (product != null)
		{
			product.image = imageData;
		}
	}
}
