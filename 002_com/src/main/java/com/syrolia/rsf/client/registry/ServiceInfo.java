package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Version;

/**
 * Information about a particular service of a device.
 */
public final class ServiceInfo
{
	String name;

	Version version;

	/**
	 * Every service of a device gets the same value, taken from its IsBusy entry.
	 */
	boolean busy;

	public Version getVersion()
	{
		return this.version;
	}

}
