/*
 * Stores the version and device type reported by the communication daemon. Both setData and
 * getData are synchronized, so a reader always gets a pair from one update, and disconnectHappened
 * clears both.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.Pair;

public class CommunicationDaemonInfoHolder {

    private String version;
    private String deviceType;

    public CommunicationDaemonInfoHolder() {
        this.version = null;
        this.deviceType = null;
    }

    public synchronized void setData(String version, String deviceType) {
        this.version = version;
        this.deviceType = deviceType;
    }

    void disconnectHappened() {
        setData(null, null);
    }

    public synchronized Pair<String, String> getData() {
        return new Pair<>(version, deviceType);
    }
}
