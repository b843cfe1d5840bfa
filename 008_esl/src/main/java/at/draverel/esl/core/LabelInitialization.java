/*
 * Carries a label ID plus an optional registration code, serial number, label type text, edition
 * and orientation for one label's initialization. Each has-method tells whether its value was
 * given, so a caller can apply just the properties that are present.
 */
package at.draverel.esl.core;

import at.draverel.esl.core.security.RegistrationCode;

import com.google.common.base.Strings;

/**
 * For initializing a label we provide the possibility to initialize multiple properties at once in order to simplify it.
 *
 */
public class LabelInitialization {

    private final LabelId labelId;
    private final RegistrationCode registrationCode;
    private final String serialNumber;
    private final String labelType;
    private final String edition;
    private final int orientation;

    /**
     * Only the label id: the label is reset to its initial image.
     */
    public LabelInitialization(LabelId labelId) {
        // Passes null for every optional value and 0 for orientation, so every has-method returns
        // false.
        this(labelId, null, null, null, null, 0);
    }

    public LabelInitialization(LabelId labelId, RegistrationCode registrationCode, String serialNumber, String labelType, String edition, int orientation) {
        this.labelId = labelId;
        this.registrationCode = registrationCode;
        this.serialNumber = serialNumber;
        this.labelType = labelType;
        this.edition = edition;
        this.orientation = orientation;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public boolean hasRegistrationCode() {
        return registrationCode != null;
    }

    public RegistrationCode getRegistrationCode() {
        return registrationCode;
    }

    /**
     * Null and empty strings both count as missing, as for the edition, whereas hasLabelType
     * treats an empty string as present.
     */
    public boolean hasSerialNumber() {
        return !Strings.isNullOrEmpty(serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean hasLabelType() {
        return labelType != null;
    }

    public String getLabelType() {
        return labelType;
    }

    public boolean hasEdition() {
        return !Strings.isNullOrEmpty(edition);
    }

    public String getEdition() {
        return edition;
    }

    public boolean hasOrientation() {
        // Only positive values count, so 0 and negatives mean no orientation.
        return orientation > 0;
    }

    public int getOrientation() {
        return orientation;
    }
}
