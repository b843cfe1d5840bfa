/*
 * Wraps the numeric label ID and converts it from and to upper-case hex text, an Address and a
 * LabelType. fromString parses and validates, while the constructors accept any value without
 * checks. Equality, hash code and ordering all use the numeric value alone.
 */
package at.draverel.esl.core;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Represents the 4-byte (8 characters hex string) ID for a label.
 */
public class LabelId implements Comparable<LabelId> {

    public static final int LABEL_ID_LENGTH = 8;

    public static final long MIN_LABEL_ID = 0x10000000L;
    public static final long MAX_LABEL_ID = 0xfffffffeL;

    private final long labelId;

    /**
     * Null or empty text fails before parsing, and text that is not hex becomes a
     * SerializeException. A parsed value that breaks the rules is rejected by validate.
     */
    public static LabelId fromString(String labelIdString) throws SerializeException {

        if (labelIdString == null || labelIdString.isEmpty()) {
            throw new SerializeException("Label ID is empty");
        }

        try {
            long id = Long.parseLong(labelIdString, 16);
            LabelId labelId = new LabelId(id);
            labelId.validate();
            return labelId;
        } catch (NumberFormatException exc) {
            throw new SerializeException("Could not parse label ID from '%s'", labelIdString);
        }
    }

    public LabelId(long labelId) {
        this.labelId = labelId;
    }

    public LabelId(Address address) {
        this.labelId = address.getHardwareAddress();
    }

    /**
     * Returns the underlying hardware ID of the label id.
     */
    public long getId() {
        return labelId;
    }

    /**
     * Returns the {@link String} representation of the label id.
     */
    public String getLabelIdString() {
        // Pads with zeros to at least eight digits, so 0xABCD gives 0000ABCD.
        return String.format("%08X", labelId);
    }

    /**
     * Returns the corresponding {@link Address}.
     */
    public Address toAddress() {
        return Address.fromId(labelId);
    }

    public LabelType getLabelType() {
        return DefaultLabelTypeMapping.getType(labelId);
    }

    /**
     * The lowest-byte check runs first, so 0x0FFFFFFF fails for ending in FF rather than for being
     * below 0x10000000. By contrast, 0x0ABCDEF0 fails the range check.
     */
    public void validate() throws SerializeException {

        // Reject IDs whose lowest byte is 0xFF
        if ((labelId & 0xff) == 0xff) {
            throw new SerializeException("Label ID must not end with FF");
        } else if (labelId < MIN_LABEL_ID || labelId > MAX_LABEL_ID) {
            throw new SerializeException("Label ID '%s' is out of valid range", getLabelIdString());
        }
    }

    @Override
    public String toString() {
        return String.format("[%08X]", labelId);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(labelId).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        } else if (!(other instanceof LabelId)) {
            return false;
        }
        return labelId == ((LabelId) other).labelId;
    }

    @Override
    public int compareTo(LabelId other) {
        // Orders numerically, matching equals since both compare only the raw value.
        return Long.valueOf(labelId).compareTo(other.labelId);
    }
}
