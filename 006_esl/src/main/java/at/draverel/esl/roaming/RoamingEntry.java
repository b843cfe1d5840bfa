/*
 * Holds one label's roaming state: its id, an optional pin, the access point it last joined and
 * when. The builder creates an entry on registration, feeds accepted join requests into update and
 * clears the pin on wakeups. It uses the boolean results to decide whether its table changed.
 * Access point id 0 means unassigned.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.Pin;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class RoamingEntry {

    private final LabelId labelId;
    private Pin pin;
    private int accessPointId;
    private DateTime roamingTime;

    public RoamingEntry(LabelId labelId, Pin pin) {
        this.labelId = labelId;
        this.pin = pin;
        this.accessPointId = 0; // unassigned
        this.roamingTime = null;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public Pin getPin() {
        return pin;
    }

    public boolean isAssigned() {
        return accessPointId != 0;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public DateTime getJoinRequestTime() {
        return roamingTime;
    }

    /**
     * Returns true on the first assignment and afterwards only when the access point id changes.
     * For example, a later join to the same access point refreshes the time but returns false.
     */
    public boolean update(int newAccessPointId, DateTime newRoamingTime) {
        if (accessPointId == 0) { // roaming entry was unassigned
            this.accessPointId = newAccessPointId;
            this.roamingTime = newRoamingTime;
            return true;
        }
        // Update/append Roaming Information
        if (newRoamingTime.isAfter(roamingTime)) {
            roamingTime = newRoamingTime;
        }
        if (accessPointId != newAccessPointId) {
            accessPointId = newAccessPointId;
            return true;
        }
        return false;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    /**
     * Reports whether a pin was actually cleared, so repeated wakeups do not mark the table
     * modified again.
     */
    public boolean removePin() {
        if (pin != null) {
            pin = null;
            return true;
        }
        return false;
    }

    public boolean isExpired(int validForSeconds) {
        return getSecondsSinceJoinRequest().getSeconds() >= validForSeconds;
    }

    /**
     * roamingTime stays null until the first update, so this and isExpired are meant for assigned
     * entries.
     */
    public Seconds getSecondsSinceJoinRequest() {
        return Seconds.secondsBetween(roamingTime, DateTime.now());
    }
}
