/*
 * Named lookup tables for label timings. Each holds its own LabelLookupTable built from the shared
 * defaults, plus the time unit its values are in. getEntries pairs each index of the table with
 * its value and that unit.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.firmware.LabelLookupTable;
import at.draverel.toolkit.firmware.LookupTableEntry;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum LabelLookupTables {
    /**
     * Both constants use identical defaults and minutes, so their tables give the same values and
     * they differ only by name.
     */
    SWITCH_PAGE_TIMEOUT(new LabelLookupTable(LabelLookupTableProperties.DEFAULT_LOOKUP_STEP_COUNT, LabelLookupTableProperties.DEFAULT_LOOKUP_BASE, LabelLookupTableProperties.DEFAULT_LOOKUP_ADD), TimeUnit.MINUTES),
    BASIC_LED_DURATION(new LabelLookupTable(LabelLookupTableProperties.DEFAULT_LOOKUP_STEP_COUNT, LabelLookupTableProperties.DEFAULT_LOOKUP_BASE, LabelLookupTableProperties.DEFAULT_LOOKUP_ADD), TimeUnit.MINUTES);

    private final LabelLookupTable lookupTable;
    private final TimeUnit timeUnit;

    LabelLookupTables(LabelLookupTable lookupTable, TimeUnit timeUnit) {
        this.lookupTable = lookupTable;
        this.timeUnit = timeUnit;
    }

    public LabelLookupTable getLookupTable() {
        return lookupTable;
    }

    public Collection<LookupTableEntry> getEntries() {
        List<LabelLookupTable.LookupTableIndex> indices = lookupTable.getIndices();
        // Guava's transform returns a lazy view, so apply runs and a new LookupTableEntry is built
        // each time an element is read.
        return Collections2.transform(indices, new Function<LabelLookupTable.LookupTableIndex, LookupTableEntry>() {
            @Override
            public LookupTableEntry apply(LabelLookupTable.LookupTableIndex index) {
                return new LookupTableEntry(index, lookupTable.getValue(index), timeUnit);
            }
        });
    }
}
