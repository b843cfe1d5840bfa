/*
 * Ties an address to an optional pin, a label type and an access point id.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Pin;

public class RoamingAssignment {

    private final Address address;

    private final Pin pin;

    private final LabelType labelType;

    private final int accessPointId;

    public RoamingAssignment(Address address, Pin pin, LabelType labelType, int accessPointId) {
        this.address = address;
        this.pin = pin;
        this.labelType = labelType;
        this.accessPointId = accessPointId;
    }

    public Address getAddress() {
        return address;
    }

    public Pin getPin() {
        return pin;
    }

    public boolean hasPin() {
        // A null pin means none was given.
        return pin != null;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public boolean isAssigned() {
        // Access point id 0 means the assignment is not bound to any access point.
        return accessPointId != 0;
    }
}
