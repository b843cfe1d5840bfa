/*
 * Holds the access points by id in a plain HashMap and answers lookups by id, by configuration or
 * by sender address. The dispatcher and the table model read it through these methods and through
 * the live map.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.UDPAccessPoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UDPAccessPointModel {

    private final Map<Integer, UDPAccessPoint> accessPoints = new HashMap<>();

    public List<Integer> getAccessPointIds(){
        return new ArrayList<>(accessPoints.keySet());
    }

    public Map<Integer, UDPAccessPoint> getAccessPoints() {
        // Returns the live map, not a copy, so changes made by callers affect every lookup here.
        return accessPoints;
    }

    public boolean isRunning(final UDPAccessPointConfiguration configuration) {
        return getAccessPoints().containsKey(configuration.getAccessPointId());
    }

    public boolean isRunning(int accessPointId) {
        return getAccessPoints().containsKey(accessPointId);
    }

    public UDPAccessPointConfiguration getConfiguration(int accessPointId) {
        UDPAccessPoint accessPoint = getAccessPoints().get(accessPointId);
        return accessPoint != null ? accessPoint.getConfiguration() : null;
    }

    public UDPAccessPoint getAccessPoint(int accessPointId) {
        return getAccessPoints().get(accessPointId);
    }

    public void removeAccessPoint(int accessPointId) {
        getAccessPoints().remove(accessPointId);
    }

    /**
     * Ignores an id that is already present, keeping the first access point stored under it.
     */
    public void addAccessPoint(int accessPointId, UDPAccessPoint accessPoint) {
        if(!isRunning(accessPointId)) {
            getAccessPoints().put(accessPointId, accessPoint);
        }
    }

    /**
     * Filters by each access point's own isRunning, unlike the isRunning methods here, which only
     * test membership in the map.
     */
    public Collection<UDPAccessPointConfiguration> getRunningConfigurations() {
        Collection<UDPAccessPointConfiguration> configurations = new ArrayList<>();
        for (UDPAccessPoint accessPoint : getAccessPoints().values()) {
            if (accessPoint.isRunning()) {
                configurations.add(accessPoint.getConfiguration());
            }
        }
        return configurations;
    }

    public UDPAccessPoint getAccessPoint(UDPAccessPointConfiguration configuration) {
        return getAccessPoints().get(configuration.getAccessPointId());
    }

    /**
     * Linear search by resolved address; returns the first match in HashMap iteration order, or
     * null when no access point has that address.
     */
    public UDPAccessPoint getAccessPoint(InetAddress address) {
        for (final UDPAccessPoint accessPoint : accessPoints.values()) {
            if (accessPoint.getConfiguration().getInetAddress().equals(address))
                return accessPoint;
        }

        return null;
    }
}
