/*
 * Default step count, base and add values that LabelLookupTables passes to every LabelLookupTable
 * it builds.
 */
package at.draverel.esl.core.labeltype;

public class LabelLookupTableProperties {
    public static final int[] DEFAULT_LOOKUP_BASE = new int[]{1, 5, 30, 240};
    public static final int[] DEFAULT_LOOKUP_ADD = new int[]{0, 2, 2, 2};
    public static final int DEFAULT_LOOKUP_STEP_COUNT = 8;
}
