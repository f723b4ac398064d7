package com.syrolia.rsf.client;

/**
 * A password held as its MD5 digest in hexadecimal, as it is sent to the server. The value is
 * set already hashed and sent as given.
 */
public final class Md5Hex
{
	/**
	 * Starts empty, so toString returns "" until setHashed is called.
	 */
	private String hashed = "";

	public Md5Hex()
	{
	}

	public void setHashed(String hashed)
	{
		this.hashed = hashed;
	}

	@Override
	public String toString()
	{
		return this.hashed;
	}
}
