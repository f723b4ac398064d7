/*
 * Pairs a numeric rule type with a string value, with no setters after construction;
 * DeviceModel.countMatchingRules switches on types 1 to 4 to test the value against firmware,
 * machine ID or serial prefix.
 */
package com.syrolia.rsf.server.database;

public final class ModelRule
{
	// Rule type
	private int type;

	// Value
	private String value;

	// Creator
	ModelRule(int type, String value)
	{
		this.type = type;
		this.value = value;
	}

	// Rule type
	public final int getType()
	{
		return this.type;
	}

	// Rule value
	public final String getValue()
	{
		return this.value;
	}

	// Describe gist
	public final String toString()
	{
		StringBuilder result = new StringBuilder(16);

		// A type 3 rule with value abc prints as [ID3=abc].
		result.append("[ID");
		result.append(this.type);
		result.append('=');
		result.append(this.value);
		result.append(']');
		return result.toString();
	}
}
