/*
 * Label hardware generations, each naming an RF technology, a power source and a set of hardware
 * features. The constructor copies the feature varargs into a HashSet, so repeats collapse and
 * UNKNOWN, given none, gets an empty set. getHardwareFeatures hands out a read-only view of that
 * set and hasHardwareFeatures tests membership, which is false for every feature on UNKNOWN.
 */
package at.draverel.esl.core.labeltype;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum LabelGeneration {
    G1(LabelType.RFTechnology.CC251X, LabelType.PowerSource.BATTERY, LabelType.HardwareFeature.NFC, LabelType.HardwareFeature.BUTTONS, LabelType.HardwareFeature.BASIC_LED),
    UNKNOWN(LabelType.RFTechnology.UNKNONW, LabelType.PowerSource.UNKNOWN);

    private final LabelType.RFTechnology rfTechnology;
    private final LabelType.PowerSource powerSource;
    private final Set<LabelType.HardwareFeature> hardwareFeatures;

    LabelGeneration(LabelType.RFTechnology rfTechnology, LabelType.PowerSource powerSource, LabelType.HardwareFeature... hardwareFeatures) {
        this.rfTechnology = rfTechnology;
        this.powerSource = powerSource;
        this.hardwareFeatures = new HashSet<>(Arrays.asList(hardwareFeatures));
    }

    public LabelType.RFTechnology getRfTechnology() {
        return rfTechnology;
    }

    public LabelType.PowerSource getPowerSource() {
        return powerSource;
    }

    public Set<LabelType.HardwareFeature> getHardwareFeatures() {
        // Writes through this view throw UnsupportedOperationException.
        return Collections.unmodifiableSet(hardwareFeatures);
    }

    public boolean hasHardwareFeatures(LabelType.HardwareFeature hardwareFeature) {
        return hardwareFeatures.contains(hardwareFeature);
    }
}
