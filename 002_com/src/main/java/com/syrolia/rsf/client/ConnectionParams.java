package com.syrolia.rsf.client;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Common object used to hold connection parameters in any protocol.
 */
public final class ConnectionParams
{
	public String host = "localhost";

	public int port = 1200;

	public String username = "";

	public Md5Hex credentials = new Md5Hex();

	public ConnectionParams()
	{
	}

	/**
	 * Initializes connection parameters based on the given
	 * connection URL.
	 *
	 * @param connectionUrl The URL to get parameters from.
	 * @throws MalformedURLException if the URL cannot be parsed.
	 */
	public ConnectionParams(String connectionUrl) throws MalformedURLException
	{
		boolean isRsf = false;

		// A URL with the "rsf:" scheme is marked here and rewritten to "http:", because
		// java.net.URL only accepts schemes it has a handler for. Only the first occurrence is
		// replaced.
		if (!connectionUrl.equals(connectionUrl.replaceFirst("rsf:", "http:")))
			isRsf = true;

		connectionUrl = connectionUrl.replaceFirst("rsf:", "http:");
		URL connUrl = new URL(connectionUrl);

		// 1. extract host
		this.host = connUrl.getHost();

		String urlPath = "";

		if (connUrl.getPath() != null && connUrl.getPath().length() > 0)
			urlPath = connUrl.getPath();

		// The default port comes from the scheme: https uses 443, rsf uses 1200 and anything else
		// uses 80. An explicit port in the URL overrides it, and getPort() returns -1 when there
		// is none.
		if (connUrl.getProtocol().equalsIgnoreCase("https"))
			this.port = 443;
		else if (isRsf)
			this.port = 1200;
		else
			this.port = 80;

		if (connUrl.getPort() != -1)
			this.port = connUrl.getPort();

		// 2. extract username and credentials
		String userInfo = connUrl.getUserInfo();

		if (userInfo != null)
		{
			// User info is only used when it splits into exactly two parts. If it has no colon, or
			// the password itself contains a colon, the defaults are kept.
			String[] usernameAndPassword = userInfo.split(":");

			if (usernameAndPassword.length == 2)
			{
				try
				{
					this.username = URLDecoder.decode(usernameAndPassword[0], "UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					this.username = usernameAndPassword[0];
				}

				// The password part is stored as given and is not URL-decoded.
				this.credentials.setHashed(usernameAndPassword[1]);
			}
		}
	}
}
