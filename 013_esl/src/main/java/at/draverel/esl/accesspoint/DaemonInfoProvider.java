package at.draverel.esl.accesspoint;

import at.draverel.Pair;

/**
 * Supplies version and device type of the connected access point.
 */
public interface DaemonInfoProvider {
    /**
     * Delivers a tuple with information about the connected accesspoint.
     * @return A tuple containing information about the accesspoint version and its device type
     */
    Pair<String, String> getVersionAndDeviceType();
}
