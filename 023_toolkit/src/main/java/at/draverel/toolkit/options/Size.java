/*
 * Parses a size string such as 50% or 12px once, at construction, into a number and a unit. It
 * then resolves that against a maximum: percent sizes scale it and pixel sizes ignore it.
 */
package at.draverel.toolkit.options;

import org.apache.commons.lang.StringUtils;

public class Size {

    private final String stringValue;
    private int intValue;
    private Unit unit;


    public static enum Unit {

        PIXEL("px"), PERCENT("%");

        private final String unitIdentifier;

        private Unit(String unitIdentifier) {
            this.unitIdentifier = unitIdentifier;
        }

        public String getUnitIdentifier() {
            return unitIdentifier;
        }

    }

    public Size(String value) {
        this.stringValue = value;
        this.parseValue();
    }

    /**
     * Whitespace is removed first, so "50 %" parses as 50 percent. Any value not ending in %
     * counts as pixels, with a trailing px stripped. Text that is not an integer, like 12.5, gives
     * 0.
     */
    private void parseValue() {
        String parsedValue = StringUtils.deleteWhitespace(this.stringValue);

        if (parsedValue.endsWith(Unit.PERCENT.getUnitIdentifier())) {
            this.unit = Unit.PERCENT;
        } else {
            this.unit = Unit.PIXEL; // Default: px
        }

        parsedValue = StringUtils.removeEnd(parsedValue, this.unit.getUnitIdentifier());

        try {
            this.intValue = Integer.valueOf(parsedValue);
        } catch (NumberFormatException exc) {
            this.intValue = 0;
        }
    }

    public int getIntValue() {
        return this.intValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public Unit getUnit() {
        return this.unit;
    }

    /**
     * Example: 50% of 200 is 200 * 0.5f = 100, and the float product is truncated toward zero.
     */
    public int getSize(int maxSize) {
        if (this.unit == Unit.PERCENT) {
            return (int) ((maxSize) * (this.getIntValue() / 100f));
        } else {
            return this.getIntValue();
        }
    }

    public boolean isEmpty() {
        return this.getIntValue() <= 0;
    }

    /**
     * 150% of 200 gives 300, which is out of bounds; a pixel size is compared directly.
     */
    public boolean isOutOfBounds(int maxSize) {
        return this.getSize(maxSize) > maxSize;
    }

    @Override
    public String toString() {
        return this.getStringValue();
    }

}
