package com.syrolia.rsf.server.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class DeviceModel
{
	// Unique value of this model in database
	private int id;

	// Name of the model
	private String name;
	
	// List of labels
	private List<String> tags;
	
	// List of matching rules
	private List<ModelRule> rules;

	// Web page
	private String webLink;

	// Image blob
	private byte[] image;

	// Empty
	public DeviceModel()
	{
		// Default ID -1 marks a model not taken from the database.
		this(-1);
		this.name = "Unknown";
		this.webLink = "Unspecified model";
	}

	// Defaults
	private DeviceModel(int id)
	{
		this.id = id;
		this.tags = new Vector<String>();
		this.rules = new ArrayList<ModelRule>(2);
	}

	// Database ID
	public final int getId()
	{
		return this.id;
	}

	// Set database ID
	public final void setId(int id)
	{
		this.id = id;
	}

	// Update name
	public final void setName(String name)
	{
		this.name = name;
	}

	// Name of the model
	public final String getName()
	{
		return this.name;
	}

	// All tags of this model
	public final List<String> getTags()
	{
		return this.tags;
	}

	// Update labels
	public final void setTags(Vector<String> tags)
	{
		this.tags = tags;
	}

	// Add a match rule
	public final void addRule(ModelRule rule)
	{
		this.rules.add(rule);
	}

	// Returns the numbers of matching rules when matched against specified
	// device response components
	public final int countMatchingRules(String machineId, String serialPrefix, String firmware)
	{
		// The result
		int result = 0;

		// Replace line feeds with spaces
		firmware = firmware.replace('\n', ' ');

		// Check each rule
		for (ModelRule rule: this.rules)
		{
			// Get the value
			String value = rule.getValue();

			switch (rule.getType())
			{
				case 1:		// Case-insensitive substring of firmware
					// Lowercasing both sides makes the substring test case-insensitive; an empty
					// value always matches.
					if (firmware.toLowerCase().indexOf(value.toLowerCase()) >= 0)
						++result;
					continue;

				case 2:		// RegExp
					// The whole firmware must match the pattern; an invalid pattern throws
					// PatternSyntaxException.
					if (firmware.matches(value))
						++result;
					continue;

				case 3:		// Exact machine id only
					if (machineId.equals(value))
						++result;
					continue;

				case 4:		// Exact serial prefix only
					if (serialPrefix.equals(value))
						++result;
				// Falls through to default, which only continues, so unknown rule types add
				// nothing.
				default:
					continue;
			}
		}
		return result;
	}

	// WWW Link
	public final String getWebLink()
	{
		return this.webLink;
	}

	// WWW link to fill
	public final void setWebLink(String webLink)
	{
		this.webLink = webLink;
	}

	// Image of this model
	public final byte[] getImage()
	{
		return this.image;
	}

	// Update actual image
	public final void setImage(byte[] image)
	{
		this.image = image;
	}

	// Set self using DB data
	public final void loadFromResultSet(ResultSet result)
		throws SQLException
	{
		// Empty the rule set
		this.rules.clear();

		// Get the rest
		this.name = result.getString("name");
		this.webLink = result.getString("web_link");
		this.image = result.getBytes("image");
	}

	// Read from current DB record
	public static DeviceModel fromResultSet(ResultSet result)
		throws SQLException
	{
		DeviceModel model = new DeviceModel(result.getInt("id"));

		// Set rest
		model.loadFromResultSet(result);
		return model;
	}

	// Model name
	public final String toString()
	{
		return this.name;
	}
}
