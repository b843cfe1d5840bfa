/*
 * Wraps a HashMap from access point id to access point, with lookups, first-come insertion and a
 * filter for running access points. Being in the map and an access point's own running state are
 * separate things. The isRunning methods here test only presence in the map, while
 * getRunningConfigurations asks each access point.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.AccessPointIF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the model underlying the dispatcher. It holds the known access points keyed by their access point id.
 *
 * @param <AP> the type of AccessPoint running
 */
public class AccessPointModel<AP extends AccessPointIF> {

    /**
     * The access points, keyed by access point id.
     */
    protected final Map<Integer, AP> accessPoints = new HashMap<Integer, AP>();

    /**
     * Returns a copy, so callers may remove access points while iterating over the keys.
     */
    public List<Integer> getAccessPointKeys() {
        return new ArrayList<Integer>(accessPoints.keySet());
    }


    public boolean isRunning(ThinAccessPointConfiguration configuration) {
        return accessPoints.containsKey(configuration.getAccessPointId());
    }

    public boolean isRunning(Integer key) {
        return accessPoints.containsKey(key);
    }

    /**
     * Throws NullPointerException when no access point has this key.
     */
    public ThinAccessPointConfiguration getConfiguration(Integer key) {
        return accessPoints.get(key).getConfiguration();
    }

    public AP getAccessPoint(Integer key) {
        return this.accessPoints.get(key);
    }

    public void removeAccessPoint(Integer key) {
        this.accessPoints.remove(key);
    }

    public void addAccessPoint(Integer key, AP accessPoint) {
        // A duplicate key is ignored: the first access point stays and the new one is dropped
        // without notice.
        if (!isRunning(key)) {
            this.accessPoints.put(key, accessPoint);
        }
    }

    public Collection<ThinAccessPointConfiguration> getRunningConfigurations() {
        Collection<ThinAccessPointConfiguration> configurations = new ArrayList<ThinAccessPointConfiguration>();
        for (AP accessPoint : this.accessPoints.values()) {
            if (accessPoint.isRunning()) {
                configurations.add(accessPoint.getConfiguration());
            }
        }
        return configurations;
    }

    public AP getAccessPoint(ThinAccessPointConfiguration configuration) {
        return accessPoints.get(configuration.getAccessPointId());
    }

    /**
     * Returns the live view of the map's values, so removals through it change the model, and
     * iterating while the map changes fails.
     */
    public Collection<AP> getAccessPoints() {
        return accessPoints.values();
    }

}
