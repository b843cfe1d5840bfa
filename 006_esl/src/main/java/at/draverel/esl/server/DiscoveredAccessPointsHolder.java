/*
 * Keeps the latest AccessPointInfo for each access point id as reported by discovery, and hands
 * out snapshots of these entries. Adding, timing out and reading all take the same private
 * monitor. The discovery flag is volatile and is read without that monitor. While discovery is
 * off, reading empties the map and returns an empty list.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.record.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DiscoveredAccessPointsHolder {

    private final Map<Integer, AccessPointInfo> discoveredAccessPoints;

    private final Object lock;

    /**
     * Starts from configuration; after construction it changes only through setDiscoveryEnabled.
     */
    private volatile boolean discoveryEnabled = Config.isListenForAccessPointBroadcastEnabled();

    public DiscoveredAccessPointsHolder() {
        lock = new Object();
        discoveredAccessPoints = new HashMap<>();
    }

    public void addDiscoveredAccessPointInfo(AccessPointInfo accessPointInfo) {
        synchronized (lock) {
            int accessPointId = accessPointInfo.getAccessPointId();
            // A newer report for an id replaces the older one.
            discoveredAccessPoints.put(accessPointId, accessPointInfo);
        }
    }

    public void timeoutDiscoveredAccessPoints() {
        DateTime currentTime = DateTime.now();
        synchronized (lock) {
            Iterator<AccessPointInfo> iterator = discoveredAccessPoints.values().iterator();
            while (iterator.hasNext()) {
                AccessPointInfo accessPointInfo = iterator.next();
                // Expiry is ten minutes past one broadcast interval after the last update; with a
                // 5 minute interval, an entry updated at 12:00 is removed after 12:15.
                DateTime validTime =
                    accessPointInfo.getUpdateTime().plusMinutes(Config.getBroadcastIntervalInMinutes() + 10);
                // Entries whose isDiscovered is false are never removed here.
                if (accessPointInfo.isDiscovered() && currentTime.isAfter(validTime)) {
                    iterator.remove();
                }
            }
        }
    }

    public List<AccessPointInfo> getAccessPoints() {
        List<AccessPointInfo> list;
        if (discoveryEnabled) {
            synchronized (lock) {
                // Copied under the lock so callers can iterate the list while the map keeps
                // changing.
                list = new ArrayList<>(discoveredAccessPoints.values());
            }
        } else {
            synchronized (lock) {
                if (!discoveredAccessPoints.isEmpty()) {
                    discoveredAccessPoints.clear();
                }
            }
            list = Collections.emptyList();
        }
        return list;
    }

    public void setDiscoveryEnabled(boolean enabled) {
        this.discoveryEnabled = enabled;
    }

}
