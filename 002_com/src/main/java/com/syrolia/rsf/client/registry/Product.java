/*
 * Holds a product model parsed from a registry record map, reusing Device's map helpers for Name,
 * UniqueId, URL and '|'-separated Tags. The image stays null until the store sets it or an update
 * copies it over.
 */
package com.syrolia.rsf.client.registry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A product model known to the registry, with its name, URL, tags and image.
 */
public final class Product
{
	Integer uniqueId;

	private String name;

	private String url;

	private List<String> tags;

	/**
	 * Package-private so RegistryStore.setProductImage and ImageAssembler.updateProduct can assign
	 * it after parsing.
	 */
	byte[] image;

	public boolean hasTag(String tag)
	{
		return this.tags.contains(tag.toLowerCase());
	}

	public String getUrl()
	{
		return url;
	}

	public String getName()
	{
		return name;
	}

	public List<String> getTags()
	{
		return tags;
	}

	public byte[] getImage()
	{
		return image;
	}

	Product()
	{
		this.tags = new Vector<String>();
	}

	Product(Map<String, String> productInfo)
	{
		this.tags = new Vector<String>();
		this.name = Device.getMapValue(productInfo, "Name");
		this.uniqueId = Device.getIntMapValue(productInfo, "UniqueId");
		this.url = Device.getMapValue(productInfo, "URL");

		String tagsRaw = Device
				.getMapValue(productInfo, "Tags");

		if (tagsRaw != null)
		{
			tags.addAll(Arrays.asList(tagsRaw.split("\\|")));
		}
	}
}
