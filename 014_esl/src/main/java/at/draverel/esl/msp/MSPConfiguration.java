/*
 * Holds immutable FTP upload settings for status uploads: host, port, credentials, remote
 * directory, upload interval in minutes and an enabled flag. The no-argument constructor gives a
 * disabled configuration with the default port and interval. The full constructor normalizes the
 * username and path once, so the getters return the stored values unchanged.
 */
package at.draverel.esl.msp;

import org.apache.commons.lang.StringUtils;

public class MSPConfiguration {
    
    public static final int DEFAULT_UPLOAD_INTERVAL_MINUTES = 15;
    public static final int DEFAULT_FTP_PORT = 21;

    private static final String DEFAULT_FTP_USERNAME = "anonymous";
    
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String path;
    private final int uploadInterval;
    private final boolean enabled;

    public MSPConfiguration() {
        this(null, DEFAULT_FTP_PORT, null, null, null, DEFAULT_UPLOAD_INTERVAL_MINUTES, false);
    }
    
    public MSPConfiguration(String host, int port, String username, String password, String path, int uploadIntervalInMinutes, boolean enabled) {
        this.host = host;
        this.port = port;
        // A null or empty username falls back to an anonymous FTP login.
        this.username = StringUtils.isEmpty(username) ? DEFAULT_FTP_USERNAME : username;
        this.password = password;
        this.path = checkPath(path);
        this.uploadInterval = uploadIntervalInMinutes;
        this.enabled = enabled;
    }
    
    /**
     * Strips one trailing slash so the uploader's path + "/" + filename does not double it:
     * "/data/" becomes "/data", "/data//" keeps one slash, and null stays null.
     */
    private String checkPath(String path) {
        if (path != null && path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }
    
    public String getHost() {
        return host;
    }
    
    public int getPort() {
        return port;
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
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public int getUploadInterval() {
        return uploadInterval;
    }

}
