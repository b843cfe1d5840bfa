/*
 * Holds a fixed endpoint description (protocol, host, port, optional credentials and path) and
 * formats it as URL-style strings. All constructors lead into one that normalises the path.
 * fromStringFor parses a text address, fills in a default port when none is given, and checks the
 * port range and the protocol, accepting only http, https and udp.
 */
package at.draverel.esl.core;

import at.draverel.esl.core.accesspoint.AccessPointType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.apache.commons.lang.StringUtils;

public class ServiceAddress {
    /**
     * The empty host makes isValid false; the port plays no part in validity.
     */
    public static ServiceAddress DEFAULT_INVALID = new ServiceAddress(false, "", 8080);

    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * Passing this handler to URL lets it parse schemes the JDK has no handler for, such as udp,
     * which would otherwise throw MalformedURLException; the handler refuses to open connections.
     */
    private static final URLStreamHandler PARSE_ONLY_HANDLER = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("Opening connections is not supported");
        }
    };

    private final String protocol;
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String path;

    public ServiceAddress(boolean ssl, String host, int port, String username, String password) {
        this(ssl, host, port, username, password, null);
    }

    public ServiceAddress(boolean ssl, String host, int port, String username, String password, String path) {
        this(ssl ? "https" : "http", host, port, username, password, path);
    }

    public ServiceAddress(String protocol, String host, int port, String username, String password) {
        this(protocol, host, port, username, password, null);
    }

    public ServiceAddress(String protocol, String host, int port, String username, String password, String path) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.path = path == null ? "" : (path.startsWith("/") ? path.substring(1) : path);
    }

    public ServiceAddress(boolean ssl, String host, int port, String path) {
        this(ssl ? "https" : "http", host, port, null, null, path);
    }

    public ServiceAddress(boolean ssl, String host, int port) {
        this(ssl, host, port, (String) null);
    }

    public ServiceAddress(String protocol, String host, int port) {
        this(protocol, host, port, null, null, null);
    }

    public ServiceAddress(String protocol, String host, int port, String path) {
        this(protocol, host, port, null, null, path);
    }

    public boolean isValid() {
        return StringUtils.isNotEmpty(host);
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

    /**
     * Only the exact string "https" counts; any other spelling passed to a constructor gives
     * false.
     */
    public boolean useSSL() {
        return this.protocol.equals("https");
    }

    /**
     * Needs both parts; a parsed user part with no colon leaves the password null, so no
     * credentials are reported.
     */
    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    public boolean hasPath() {
        return this.path != null && !this.path.isEmpty();
    }

    public String getConnectionString() {
        return String.format("%s://%s%s:%d/%s", getProtocol(), hasCredentials() ? String.format("%s:%s@", username, password) : "", host, port, path);
    }

    public String toString() {
        return String.format("%s://%s:%d/%s", getProtocol(), host, port, path);
    }

    public static ServiceAddress fromStringFor(String addressString, AccessPointType type) throws MalformedURLException {

        // URL reports a missing port as -1 and a missing user part as null, which the checks below
        // rely on.
        URL url = new URL(null, addressString, PARSE_ONLY_HANDLER);
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        String userInfo = url.getUserInfo();
        String path = url.getPath();

        String username = null;
        String password = null;

        if (host == null) {
            throw new MalformedURLException("Host is null");
        } else if (port == -1) {
            if(type == AccessPointType.LANCOM){
                port = AccessPointType.LANCOM.getDefaultPort();
            }else {
                port = getDefaultPortForProtocol(protocol);
            }
        } else if (port < 0 || port > 65535) {
            throw new MalformedURLException("Illegal port (must be between 0 and 65535)");
        }

        if (!protocol.equals("http") && !protocol.equals("https") && !protocol.equals("udp")) {
            throw new MalformedURLException("Unsupported protocol (must be http, https, or udp)");
        }

        if (userInfo != null) {
            // Splitting on every colon means "a:b:c" gives three parts and leaves the password
            // null, while "a:b" gives username a and password b.
            String[] splittedUserInfo = userInfo.split(":");
            username = splittedUserInfo[0];
            if (splittedUserInfo.length == 2) {
                password = splittedUserInfo[1];
            }
        }

        return new ServiceAddress(protocol, host, port, username, password, path);
    }

    /**
     * WELRILIX means the port fallback depends on the protocol only.
     */
    public static ServiceAddress fromString(String addressString) throws MalformedURLException {
        return fromStringFor(addressString, AccessPointType.WELRILIX);
    }

    /**
     * Only https and http have defaults here; any other protocol, udp included, throws.
     */
    private static int getDefaultPortForProtocol(String protocol) throws MalformedURLException {
        if (protocol.equals("https")) {
            return DEFAULT_HTTPS_PORT;
        } else if (protocol.equals("http")) {
            return 8080;
        }
        throw new MalformedURLException("Port not specified");
    }
}
