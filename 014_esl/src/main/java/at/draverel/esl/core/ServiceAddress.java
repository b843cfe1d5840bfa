/*
 * Holds a service endpoint: protocol, host, port and an optional username and password. fromString
 * parses and checks a URL string, filling in a default port for http and https;
 * getConnectionString embeds the credentials while toString leaves them out.
 */
package at.draverel.esl.core;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceAddress {

    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    private final String protocol;
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    /**
     * ssl true selects "https", false "http"; the port is kept as given, not defaulted.
     */
    public ServiceAddress(boolean ssl, String host, int port, String username, String password) {
        this(ssl ? "https" : "http", host, port, username, password);
    }
    public ServiceAddress(String protocol, String host, int port, String username, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }
    public ServiceAddress(boolean ssl, String host, int port) {
        this(ssl ? "https" : "http", host, port, null, null);
    }
    public ServiceAddress(String protocol, String host, int port) {
        this(protocol, host, port, null, null);
    }
    
    
    public String getProtocol() {
        return protocol;
    }
    public String getHost() {
        return host;
    }
    public int getPort() {
        return port;
    }
    public boolean useSSL() {
        // Exact, case-sensitive match on "https".
        return protocol.equals("https");
    }
    public boolean hasCredentials() {
        // Credentials count only when both parts are non-null.
        return ((username != null) && (password != null));
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public String getConnectionString() {
        return String.format("%s://%s%s:%d/", getProtocol(), hasCredentials() ? String.format("%s:%s@", username, password) : "", host, port);
    }

    @Override
    public String toString() {
        // Same form, never including credentials.
        return String.format("%s://%s:%d/", getProtocol(), host, port);
    }

    /**
     * The default port is looked up before the protocol check, so a udp or other address without a
     * port fails with "Port not specified" rather than the protocol message.
     */
    public static ServiceAddress fromString(String addressString) throws MalformedURLException {
        @SuppressWarnings("deprecation")
        URL url = new URL(addressString);

        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        String userInfo = url.getUserInfo();
        String username = null, password = null;
        
        if (host == null) {
            throw new MalformedURLException("Host is null");
        }

        // getPort returns -1 when the string has no port.
        if (port == -1) {
            port = getDefaultPortForProtocol(protocol);
        } else if ((port < 0) || (port > 65535)) {
            throw new MalformedURLException("Illegal port (must be between 0 and 65535)");
        }

        // Checked after the port, so only an address with an explicit port or an http or https
        // address reaches this test.
        if (!protocol.equals("http") && !protocol.equals("https") && !protocol.equals("udp")) {
            throw new MalformedURLException("Unsupported protocol (must be http, https, or udp)");
        }
        
        // parse user and password
        if (userInfo != null) {
            // "u:p" gives user u and password p; "u" or "u:p:q" leaves the password null.
            String[] splittedUserInfo = userInfo.split(":");
            username = splittedUserInfo[0];
            if (splittedUserInfo.length == 2) {
                password = splittedUserInfo[1];
            }
        }
        
        return new ServiceAddress(protocol, host, port, username, password);
    }

    /**
     * Only http and https have defaults, 80 and 443.
     */
    private static int getDefaultPortForProtocol(String protocol) throws MalformedURLException {
        if (protocol.equals("https")) {
            return DEFAULT_HTTPS_PORT;
        }
        if (protocol.equals("http")) {
            return DEFAULT_HTTP_PORT;
        }
        throw new MalformedURLException("Port not specified");
    }
}
