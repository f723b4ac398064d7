package com.syrolia.rpm.proxy;

import com.syrolia.log.Log;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.ServerAddress;

import de.humatic.dsj.DSEnvironment;
import de.humatic.dsj.ext.Registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches URL contents, trying a direct connection first, then the proxy
 * stored in proxy.properties and finally the proxies of the Windows
 * auto-configuration script.
 */
public final class ProxyResolver {

    public ProxyResolver() {
        // The DirectShow unlock only runs on Windows, once per resolver instance.
        if (Platform.isWindows()) {
            //unlock the DirectShow wrapper library
            DSEnvironment.unlockDLL("licensee@company.example", 0L, 0L, 0L);
        }
    }

    /**
     * Fetches the contents of the specified URL via HTTP.
     */
    public String fetchContent(URL address) {
        try {
            Proxy proxy = Proxy.NO_PROXY;
            URLConnection connection = null;
            Properties properties = new Properties();
            String path = System.getProperty("user.dir");
            File f = new File(path, "proxy.properties");

            //do we have a direct connection?
            connection = openConnection(address, proxy);
            if (connection == null) {
                Log.info("Direct connection failed, try from properties");

                //if not, do we have a proxy configured in the file? (takes priority over reg.)
                if (f.exists()) {
                    // This stream is not closed here.
                    properties.load(new FileInputStream(f));
                    if (properties.containsKey("proxy.hostname") && properties.containsKey("proxy.port")
                            && properties.getProperty("proxy.port").matches("\\d{1,5}")) {
                        String proxyHostname = properties.getProperty("proxy.hostname");
                        String proxyPort = properties.getProperty("proxy.port");
                        // A non-numeric or blank proxy.port skips this step, so the registry
                        // proxies are tried next.
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHostname, Integer.parseInt(proxyPort)));
                        connection = openConnection(address, proxy);
                    }
                }
            }

            //no connection yet, try from the registry
            if (connection == null && Platform.isWindows()) {
                Log.info("Nothing found from properties, try with registry");
                Iterator<ServerAddress> addresses = null;
                // The return codes handled are -5 (access error) and -2 (key missing). Any other
                // code is treated as a usable key.
                int accessResult = Registry.isSubKeyAccessible(1, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "AutoConfigURL");
                boolean keyExists = true;
                switch (accessResult) {
                    case -5:
                        Log.info(Messages.getString("registry.access.error"));
                        keyExists = false;
                        break;
                    case -2:
                        Log.info(MessageFormat.format(Messages.getString("registry.key.notfound"), "AutoConfigURL"));
                        keyExists = false;
                        break;
                }
                if (keyExists) {
                    // Each address from the auto-config script is tried in script order, and the
                    // first one returning 200 wins.
                    addresses = findRegistryProxies();
                    while (addresses.hasNext()) {
                        ServerAddress addr = addresses.next();
                        Log.info("Proxy " + addr);
                        proxy = new Proxy(Proxy.Type.HTTP, addr.toSocketAddress());
                        connection = openConnection(address, proxy);
                        if (connection != null) {
                            //this one worked, store it for future reference
                            properties.setProperty("proxy.hostname", addr.getHost());
                            properties.setProperty("proxy.port", addr.getPortString());
                            // Saving the working proxy makes the properties-file step succeed
                            // first next time. Any keys loaded earlier are written back along with
                            // it.
                            properties.store(new FileOutputStream(f), null);
                            break;
                        }
                    }
                }
            }
            // Every route failed, so the fetch ends with a user-facing connection error.
            if (connection == null) {
                //we're out of connections - notify the user
                throw new IOException(Messages.getString("connection.check"));
            }

            if (connection != null) {
                // The buffer is sized from Content-Length. If the header is missing (-1), as with a
                // chunked response, the whole stream is read instead.
                byte[] buffer = connection.getContentLength() >= 0 ? new byte[connection.getContentLength()]
                        : connection.getInputStream().readAllBytes();
                InputStream is = connection.getInputStream();
                //read until the buffer is full or the stream ends
                int offset = 0;
                while (offset < buffer.length) {
                    int read = is.read(buffer, offset, buffer.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                is.close();
                // The bytes are decoded with the platform default charset.
                return new String(buffer);
            } else {
                throw new IOException(Messages.getString("connection.socketfail") + " " + address);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the auto-configuration script named in the registry and collects
     * the proxy addresses found in it.
     * @return Iterator
     */
    private Iterator<ServerAddress> findRegistryProxies() {
        try {
            List<ServerAddress> addrList = new ArrayList<ServerAddress>();
            String scriptLocation = Registry.getSubKeyValue_String(1, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "AutoConfigURL");
            //lines of interest contain "PROXY <ip>" with an optional ":<port>"
            final Pattern proxyPattern = Pattern.compile(".*PROXY\\s*(\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3})([:\\d{0,4}]*).*");
            URL url = new URL(scriptLocation);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = in.readLine();
            while (line != null) {
                Matcher m = proxyPattern.matcher(line);
                if (m.matches()) {
                    // groupCount() is always 2 for this pattern. Group 2 may be empty, and then
                    // the address keeps its default port.
                    ServerAddress address = new ServerAddress(m.group(1));
                    if (m.groupCount() > 1) {
                        String portmatch = m.group(2);
                        if (portmatch.length() > 0) {
                            // substring(1) drops the leading colon, so ":8080" becomes "8080".
                            String portStr = portmatch.substring(1);
                            address.setPort(portStr);
                        }
                    }
                    // Duplicate addresses in the script are kept once, relying on ProxyAddress
                    // equality.
                    if (!addrList.contains(address)) {
                        addrList.add(address);
                    }
                }
                line = in.readLine();
            }
            in.close();
            return addrList.iterator();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns an open connection only for HTTP 200, and null for any other status or failure. A
     * DNS failure becomes an IOException, which stops the whole fetch.
     */
    private static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        HttpURLConnection connection;

        //try connecting through the given proxy
        try {
            Log.info("Used proxy: " + proxy.toString());

            connection = (HttpURLConnection) url.openConnection(proxy);
            // Reads get the same limit as the connect, so a server that never answers fails this
            // route.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            Log.info("Response: " + connection.getResponseCode());
            // getResponseCode is cached after the first call, so checking it again here does not
            // send another request.
            if (connection.getResponseCode() != 200) {
                return null;//connection not okay
            }

            return connection;
        } catch (final UnknownHostException e) {
            //can't resolve hostname, no connection at all.
            throw new IOException(Messages.getString("connection.check.dns"));
        } catch (final Exception e) {
            //something unknown went wrong
            Log.severeWithCause("Connection creation failed", e);
        }

        return null;
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
