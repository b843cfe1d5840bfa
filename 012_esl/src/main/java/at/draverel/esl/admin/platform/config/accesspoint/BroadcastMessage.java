/*
 * Immutable value object holding what one discovery broadcast reports: the access point ID, the
 * auto-configuration flag, the version, whether SSL is used, and the port. The constructor sets
 * every field once, and the getters only read them.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

import at.draverel.toolkit.Version;

public class BroadcastMessage
{
    private final int accessPointId;
    private final boolean autoConfig;
    private final Version version;
    private final boolean ssl;
    private final int port;

    public BroadcastMessage(final int accessPointId, final boolean autoConfig, final Version version, final boolean ssl, final int port) {
        this.accessPointId = accessPointId;
        this.autoConfig = autoConfig;
        this.version = version;
        this.ssl = ssl;
        this.port = port;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public boolean isAutoConfig() {
        return autoConfig;
    }

    public Version getVersion() {
        return version;
    }

    public boolean isSsl() {
        return ssl;
    }

    public int getPort() {
        return port;
    }
}
