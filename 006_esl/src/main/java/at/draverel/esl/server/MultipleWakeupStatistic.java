/*
 * Keeps the latest wakeup statistic for each access point that reports on one label, keyed by
 * access point id. addWakeupStatistic stores a statistic for a new access point, replaces one that
 * differs by equals, and reports whether anything changed. Instances sort by label address.
 */
package at.draverel.esl.server;

import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MultipleWakeupStatistic implements Comparable<MultipleWakeupStatistic> {

    static ESLLogger logger = ESLLogger.getLogger(MultipleWakeupStatistic.class);

    private final Address labelAddress;
    /**
     * Holds one entry per access point id; a later statistic for the same id replaces the earlier
     * one.
     */
    private final Map<Integer, WakeupStatistic> wakeupStatistics = new HashMap<>();

    public MultipleWakeupStatistic(Address labelAddress) {
        this.labelAddress = labelAddress;
    }

    public Address getLabelAddress() {
        return labelAddress;
    }

    /**
     * Returns false only for an equal duplicate, which keeps the stored instance; a new access
     * point or a differing statistic returns true.
     */
    public boolean addWakeupStatistic(WakeupStatistic newWakeupStatistic) {
        WakeupStatistic wakeupStatistic = wakeupStatistics.get(newWakeupStatistic.getAccessPointId());

        if (wakeupStatistic == null) { // new access point -> get wakeup stats for this access point
            wakeupStatistics.put(newWakeupStatistic.getAccessPointId(), newWakeupStatistic);
            return true;
        }
        // check for changes
        if (wakeupStatistic.equals(newWakeupStatistic)) // nothing was changed
            return false;
        // update data
        wakeupStatistics.put(newWakeupStatistic.getAccessPointId(), newWakeupStatistic);
        return true;
    }

    public WakeupStatistic getForAccessPoint(int accessPointId) {
        return wakeupStatistics.get(accessPointId);
    }

    public Collection<WakeupStatistic> getWakeupStatistics() {
        // Returns the map's live values view, so later additions and replacements show through it.
        return wakeupStatistics.values();
    }

    @Override
    public int compareTo(MultipleWakeupStatistic o) {
        // Ordering looks only at the label address, so two instances for the same address compare
        // as 0 whatever statistics they hold.
        return labelAddress.compareTo(o.getLabelAddress());
    }
}
