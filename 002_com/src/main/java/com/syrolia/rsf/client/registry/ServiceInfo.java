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
	 * Each service gets the value of its own IsBusy entry, numbered like its name.
	 */
	boolean busy;

	public Version getVersion()
	{
		return this.version;
	}

}
