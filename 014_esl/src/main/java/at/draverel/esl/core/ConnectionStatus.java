/*
 * Lists device connection states with readable descriptions, plus factories that map text, a
 * boolean or a last-seen time to a state. getStatus is the timeout path: a device counts as online
 * only if it was seen within the given number of seconds.
 */
package at.draverel.esl.core;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public enum ConnectionStatus {

    ONLINE("Device is connected"),
    DISCOVERED("New device discovered (access points only)"),
    UNKNOWN("Could not determine connection status"),
    OFFLINE("Device is not connected");

    private final String description;

    private ConnectionStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isOnline() {
        return this == ConnectionStatus.ONLINE;
    }

    public boolean isDiscovered() {
        return this == ConnectionStatus.DISCOVERED;
    }

    public boolean isUnknown() {
        return this == ConnectionStatus.UNKNOWN;
    }

    public boolean isOffline() {
        return this == ConnectionStatus.OFFLINE;
    }

    public static ConnectionStatus fromString(String value) {
        // Matches constant names without regard to case; text that names no constant makes valueOf
        // throw IllegalArgumentException.
        return ConnectionStatus.valueOf(value.toUpperCase());
    }

    public static ConnectionStatus valueOf(boolean status) {
        return status ? ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE;
    }

    public static ConnectionStatus getStatus(DateTime now, DateTime lastSeenTime, int offlineAfterSeconds) {
        // A device never seen is OFFLINE. Otherwise the elapsed time must be strictly below the
        // limit: with a 60 s limit, 59 s gives ONLINE and 60 s gives OFFLINE. Only these two
        // states can come back.
        return lastSeenTime != null
                ? valueOf(Seconds.secondsBetween(lastSeenTime, now).getSeconds() < offlineAfterSeconds)
                : OFFLINE;
    }
}
