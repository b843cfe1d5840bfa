package at.draverel.toolkit.firmware;

import java.util.concurrent.TimeUnit;

/**
 * One entry of a label lookup table: its index, its value and the unit the value is read in.
 */
public class LookupTableEntry {

    private final LabelLookupTable.LookupTableIndex index;
    private final int value;
    private final TimeUnit timeUnit;

    public LookupTableEntry(LabelLookupTable.LookupTableIndex index, int value, TimeUnit timeUnit) {
        this.index = index;
        this.value = value;
        this.timeUnit = timeUnit;
    }

    public LabelLookupTable.LookupTableIndex getIndex() {
        return index;
    }

    public int getValue() {
        return value;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
