/*
 * Pairs a label's firmware information with an optional firmware file name. Instances come only
 * from the two factories, and hasFirmware decides whether a file applies.
 */
package at.draverel.esl.persistence.maintenance.job;

import com.google.common.base.Strings;

public class LabelFirmwareUpdate {

    private final LabelFirmwareInformation labelFirmwareInformation;
    private final String firmwareFilename;

    /**
     * Equivalent to passing a null file name to the other factory.
     */
    public static LabelFirmwareUpdate createWithoutFirmware(LabelFirmwareInformation labelFirmwareInformation) {
        return new LabelFirmwareUpdate(labelFirmwareInformation);
    }

    public static LabelFirmwareUpdate createWithFirmware(LabelFirmwareInformation labelFirmwareInformation, String firmwareFilename) {
        return new LabelFirmwareUpdate(labelFirmwareInformation, firmwareFilename);
    }

    private LabelFirmwareUpdate(LabelFirmwareInformation labelFirmwareInformation) {
        this(labelFirmwareInformation, null);
    }

    private LabelFirmwareUpdate(LabelFirmwareInformation labelFirmwareInformation, String firmwareFilename) {
        this.labelFirmwareInformation = labelFirmwareInformation;
        this.firmwareFilename = firmwareFilename;
    }

    public boolean hasFirmware() {
        // An empty name counts as no firmware, the same as null.
        return !Strings.isNullOrEmpty(firmwareFilename);
    }

    public LabelFirmwareInformation getLabelFirmwareInformation() {
        return labelFirmwareInformation;
    }

    public String getFirmwareFilename() {
        return firmwareFilename;
    }

    @Override
    public String toString() {
        // Prints NO_FIRMWARE instead of the name whenever hasFirmware is false, including for an
        // empty string.
        return String.format("%s: %s [%s]",
                labelFirmwareInformation.getLabelInfo().getLabelIdString(),
                hasFirmware() ? firmwareFilename : "NO_FIRMWARE",
                labelFirmwareInformation.toString());
    }
}
