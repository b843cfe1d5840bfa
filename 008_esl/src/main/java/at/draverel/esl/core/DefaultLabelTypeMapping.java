/*
 * Maps a label ID to its LabelType through the label code held in bits 24 to 31 of the ID. The
 * single enum instance builds its table once: explicit codes first, then every code from 0 to 255
 * that the legacy access point mapping resolves to a known type and the table does not already
 * hold. Lookups read this table, and the static helpers use the same instance.
 */
package at.draverel.esl.core;

import at.draverel.esl.accesspoint.LegacyLabelTypeMapping;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default {@link LabelTypeMapping} implementation that maps the label code (upper byte of the label ID) to a
 * {@link LabelType}.
 *
 */
public enum DefaultLabelTypeMapping implements LabelTypeMapping {

    INSTANCE;


    /**
     * Filled only in the constructor and afterwards only read.
     */
    private final Map<Integer, LabelType> labelTypeMapping = new HashMap<>();

    /**
     * Several codes can share one type, for example 29, 30 and 31. Codes listed neither here nor in
     * the legacy mapping resolve to
     * UNKNOWN.
     */
    DefaultLabelTypeMapping() {
        labelTypeMapping.put(26, LabelType.TESTBOX_270);
        labelTypeMapping.put(29, LabelType.BATTERY_SEGMENTED);
        labelTypeMapping.put(30, LabelType.BATTERY_SEGMENTED);
        labelTypeMapping.put(31, LabelType.BATTERY_SEGMENTED);
        labelTypeMapping.put(161, LabelType.BATTERY_200);
        labelTypeMapping.put(162, LabelType.BATTERY_200_FLIPPED);
        labelTypeMapping.put(163, LabelType.SES_GTAG_6);
        labelTypeMapping.put(165, LabelType.BATTERY_220_RED);
        labelTypeMapping.put(177, LabelType.BATTERY_270_FLIPPED);
        labelTypeMapping.put(178, LabelType.BATTERY_270_BILLA);
        labelTypeMapping.put(179, LabelType.BATTERY_270);
        labelTypeMapping.put(180, LabelType.BATTERY_270);
        labelTypeMapping.put(181, LabelType.BATTERY_270_RED);
        labelTypeMapping.put(191, LabelType.BATTERY_270);
        labelTypeMapping.put(193, LabelType.BATTERY_441);
        labelTypeMapping.put(194, LabelType.BATTERY_441_FLIPPED);
        labelTypeMapping.put(195, LabelType.BATTERY_441_SPECTRA);
        labelTypeMapping.put(196, LabelType.BATTERY_441_RED);
        labelTypeMapping.put(209, LabelType.BATTERY_740);
        labelTypeMapping.put(210, LabelType.BATTERY_740_FLIPPED);
        labelTypeMapping.put(211, LabelType.BATTERY_740_RED);
        labelTypeMapping.put(225, LabelType.BATTERY_1020);
        labelTypeMapping.put(226, LabelType.BATTERY_1020_FLIPPED);
        // The other codes as the access points' legacy mapping knows them
        LegacyLabelTypeMapping legacyMapping = new LegacyLabelTypeMapping();
        for (int code = 0; code <= 0xFF; code++) {
            // Shifting the code into the top byte builds a sample ID for that code; for example,
            // code 179 gives 0xB3000000.
            LabelType labelType = legacyMapping.getTypeForLabelId((long) code << 24);
            // The containsKey check lets the explicit entries above win over the legacy mapping
            // for the same code.
            if (labelType != LabelType.UNKNOWN && !labelTypeMapping.containsKey(code)) {
                labelTypeMapping.put(code, labelType);
            }
        }
    }

    public Map<Integer, LabelType> getMapping() {
        // Returns a read-only view, so callers see the table but cannot change it.
        return Collections.unmodifiableMap(labelTypeMapping);
    }

    public LabelType getTypeForLabelId(LabelId labelId) {
        return getTypeForLabelId(labelId.getId());
    }

    public LabelType getTypeForLabelId(long labelId) {
        // For example, ID 0xB3123456 shifted right by 24 gives 0xB3, code 179, which maps to
        // BATTERY_270.
        int code = (int) (labelId >> 24);
        LabelType labelType = labelTypeMapping.get(code);
        return labelType != null ? labelType : LabelType.UNKNOWN;
    }

    public static LabelType getType(long labelId) {
        return INSTANCE.getTypeForLabelId(labelId);
    }

    /**
     * Scans the whole table and returns a new set. For BATTERY_270 it holds at least 179, 180 and
     * 191, and for a type with no code it is empty.
     */
    public static Set<Integer> getCodesForType(LabelType labelType) {
        Set<Integer> codes = new HashSet<>();
        for (Map.Entry<Integer, LabelType> entry : INSTANCE.labelTypeMapping.entrySet()) {
            if (entry.getValue() == labelType) {
                codes.add(entry.getKey());
            }
        }
        return codes;
    }
}
