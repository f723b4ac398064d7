/*
 * Holds one device record parsed from the string map of a registry update: ids, serial, firmware,
 * port, bearer, version, tags and per-service entries. The map constructor reads fixed keys,
 * splits Tags on '|', and reads ServiceCount sets of numbered ServiceName, ServiceVersion and
 * IsBusy entries into ServiceInfo objects. The static map helpers are shared with Product. Callers
 * then query the parsed data by tag or by service name.
 */
package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Version;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Represents a single equipment/device registered within the registry.
 *
 */
public final class Device
{
	Integer uniqueId;

	Integer modelId;

	private String serial;

	private String firmware;

	private String port;

	private String bearer;

	private Version version;

	private List<ServiceInfo> services = new Vector<ServiceInfo>();

	private List<String> tags = new Vector<String>();

	public boolean hasTag(String tag)
	{
		// Only the argument is lowercased; stored tags are compared exactly as they came from the
		// Tags value.
		return tags.contains(tag.toLowerCase());
	}

	public ServiceInfo findService(String serviceName)
	{
		ServiceInfo si = null;

		// The loop stops at the first service whose name matches without regard to case; null is
		// returned when none does.
		for (Iterator<ServiceInfo> it = services.iterator(); it.hasNext() && si == null; )
		{
			ServiceInfo currentService = it.next();

			if (currentService.name.equalsIgnoreCase(serviceName))
				si = currentService;
		}

		return si;
	}

	/**
	 * Queries registry for busy status of indicated service name.
	 * @param serviceName The name of the service beeing queried.
	 * @return true if service is busy or not found, false otherwise.
	 */
	public boolean isServiceBusy(String serviceName)
	{
		ServiceInfo serviceInfo = findService(serviceName);

		if (serviceInfo != null)
			return serviceInfo.busy;
		else
		{
			return true;
		}
	}

	public Integer getUniqueId()
	{
		return this.uniqueId;
	}

	public String getPort()
	{
		return this.port;
	}

	public String getSerial()
	{
		return this.serial;
	}

	public String getFirmware()
	{
		return this.firmware;
	}

	public Integer getModelId()
	{
		return this.modelId;
	}

	public String getBearer()
	{
		return this.bearer;
	}

	public List<String> getTags()
	{
		return tags;
	}

	public Version getVersion()
	{
		return this.version;
	}

	@Override
	public String toString()
	{
		return this.serial;
	}

	Device()
	{
	}

	Device(Map<String, String> record)
	{
		this.uniqueId = getIntMapValue(record, "UniqueId");
		this.modelId = getIntMapValue(record, "ModelId");
		this.serial = getMapValue(record, "Serial");
		this.firmware = getMapValue(record, "Firmware");
		this.port = getMapValue(record, "Port");

		int machineId = 0;
		String machineIdStr = getMapValue(record, "MachineId");

		// MachineId is read as hexadecimal, so "1F" gives 31; an absent key leaves 0, and a
		// non-hex value throws NumberFormatException.
		if (machineIdStr != null)
			machineId = Integer.parseInt(machineIdStr, 16);

		this.bearer = getMapValue(record, "Bearer");
		String description = getMapValue(record, "Description");
		this.version = new Version(getMapValue(record, "Version"));

		String tagsRaw = getMapValue(record, "Tags");

		if (tagsRaw != null)
			tags.addAll(Arrays.asList(tagsRaw.split("\\|")));

		// A missing ServiceCount yields 0, so no services are read; with "2" the keys
		// ServiceName0, ServiceVersion0, IsBusy0, then ServiceName1 and so on are read.
		int serviceCount = getIntMapValue(record, "ServiceCount");

		for (int x = 0; x < serviceCount; ++x)
		{
			ServiceInfo si = new ServiceInfo();
			si.name = getMapValue(record, "ServiceName" + x);
			si.version = new Version(getMapValue(record, "ServiceVersion" + x));
			// new Boolean(String) is true only for "true" ignoring case; a missing or any other
			// value gives false.
			si.busy = new Boolean(getMapValue(record, "IsBusy" + x));

			services.add(si);
		}
	}

	static String getMapValue(Map<String, String> values, String key)
	{
		return values.get(key);
	}

	/**
	 * A missing key gives 0; a present value that is not a decimal integer throws
	 * NumberFormatException.
	 */
	static Integer getIntMapValue(Map<String, String> values, String key)
	{
		String strValue = getMapValue(values, key);

		if (strValue == null)
			return new Integer(0);
		else
		{
			return new Integer(strValue);
		}
	}
}
