/*
 * Turns a string into a LabelType. A two-character string is read as a hexadecimal code and
 * resolved through the mapping, and a longer one is matched against the enum constant names in
 * upper case. Input that fails either route yields null.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;

/**
 * Parses {@link LabelType}s from their string representation
 */
public class LabelTypeStringParser {

    private final LabelTypeMapping mapping;

    public LabelTypeStringParser() {
        this(DefaultLabelTypeMapping.INSTANCE);
    }

    public LabelTypeStringParser(LabelTypeMapping mapping) {
        this.mapping = mapping;
    }

    public LabelType parseLabelType(String input) {
        if (input == null || input.length() < 2) {
            return null;
        }
        if (input.length() == 2) {
            try {
                long labelId = Long.parseLong(input, 16);
                // The code is moved into bits 24 to 31 before lookup, so "1A" parses to 0x1A and
                // becomes 0x1A000000.
                return mapping.getTypeForLabelId(labelId << 24);
            } catch (NumberFormatException exc) {
                return null;
            }
        } else {
            try {
                return LabelType.valueOf(input.toUpperCase());
            } catch (Exception exc) {
                return null;
            }
        }
    }

}
