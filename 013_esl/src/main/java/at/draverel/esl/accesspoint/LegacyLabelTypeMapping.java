/*
 * Translates a label id into a label type by looking up its top byte in a fixed table of one-byte
 * type codes. The constructor fills a Trove int-to-object map once through add. add rejects null
 * types, codes outside 0x00..0xFF and codes given twice, so a bad table fails while the object is
 * being built rather than at lookup. getTypeForLabelId only reads the map and falls back to
 * LabelType.UNKNOWN for any code without an entry.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;

import gnu.trove.map.hash.TIntObjectHashMap;

public class LegacyLabelTypeMapping implements LabelTypeMapping {

    /**
     * Keyed by type code. Several codes may share one LabelType (0x1D, 0x1E and 0x1F all give
     * BATTERY_SEGMENTED), but each code has at most one entry.
     */
    private final TIntObjectHashMap<LabelType> labelTypeMapping = new TIntObjectHashMap<LabelType>();

    /**
     * Codes absent from this table, such as 0xC3 or 0xD0, are not errors; they resolve to UNKNOWN
     * on lookup.
     */
    public LegacyLabelTypeMapping() {
        add(0x17, LabelType.DISPLAY_RAIL_DEMO_132_SMALL);
        add(0x18, LabelType.DISPLAY_RAIL_DEMO_132_MEDIUM);
        add(0x19, LabelType.DISPLAY_RAIL_DEMO_132_LARGE);
        add(0x1A, LabelType.TESTBOX_270);
        add(0x1D, LabelType.BATTERY_SEGMENTED);
        add(0x1E, LabelType.BATTERY_SEGMENTED);
        add(0x1F, LabelType.BATTERY_SEGMENTED);
        add(0xA0, LabelType.IOT_TAG);
        add(0xA1, LabelType.BATTERY_200);
        add(0xA2, LabelType.BATTERY_200_FLIPPED);
        add(0xA3, LabelType.GTAG_HF_227_BW_180);
        add(0xA4, LabelType.BOSSARD);
        add(0xA5, LabelType.BATTERY_220_RED);
        add(0xA6, LabelType.BATTERY_220);
        add(0xA7, LabelType.BATTERY_220_BWY);
        add(0xA8, LabelType.GTAG_HF_162_BW_180);
        add(0xA9, LabelType.G1_0220_BWR_090);
        add(0xAA, LabelType.G1_0260_BWR_090);
        add(0xAB, LabelType.G1_0260_BWR_090);
        add(0xAC, LabelType.FASHION_TAG_0260_BWR_000);
        add(0xB0, LabelType.G1_0260_BWR_090);
        add(0xB1, LabelType.BATTERY_270_FLIPPED);
        add(0xB2, LabelType.BATTERY_270);
        add(0xB3, LabelType.BATTERY_270);
        add(0xB4, LabelType.G1_0270_BW_270);
        add(0xB5, LabelType.BATTERY_270_RED);
        add(0xB6, LabelType.BATTERY_260_RED);
        add(0xB7, LabelType.BATTERY_260);
        add(0xB8, LabelType.BATTERY_260_BWY);
        add(0xB9, LabelType.BATTERY_270_BWY);
        add(0xBA, LabelType.G1_0260_BW_090);
        add(0xBB, LabelType.G1_0260_BWR_090);
        add(0xBC, LabelType.G1_0260_BWY_090);
        add(0xBD, LabelType.G1_0270_BWR_090);
        add(0xBE, LabelType.G1_0290_LR_BWR_270);
        add(0xBF, LabelType.G1_0260_BWR_090);
        add(0xC0, LabelType.G1_0290_BWR_090);
        add(0xC1, LabelType.BATTERY_441);
        add(0xC2, LabelType.G1_0350_BWR_090);
        add(0xC4, LabelType.BATTERY_441_RED);
        add(0xC5, LabelType.BATTERY_420_RED);
        add(0xC6, LabelType.BATTERY_450_RED);
        add(0xC7, LabelType.BATTERY_420);
        add(0xC8, LabelType.BATTERY_450);
        add(0xC9, LabelType.BATTERY_420_BWY);
        add(0xCA, LabelType.BATTERY_450_BWY);
        add(0xCB, LabelType.G1_0450_BWR_090);
        add(0xCC, LabelType.G1_0370_BWR_090);
        add(0xCD, LabelType.G1_0450_BWY_090);
        add(0xCE, LabelType.G1_0290_BW_090);
        add(0xCF, LabelType.G1_0270_BWY_090);
        add(0xD1, LabelType.BATTERY_740);
        add(0xD3, LabelType.BATTERY_740_RED);
        add(0xD4, LabelType.BATTERY_600_RED);
        add(0xD5, LabelType.BATTERY_600_BWY);
        add(0xD6, LabelType.BATTERY_740_BWY);
        add(0xD7, LabelType.BATTERY_600);
        add(0xD9, LabelType.G1_0590_BWR_270);
        add(0xDA, LabelType.G1_0970_BWR_090);
        add(0xDB, LabelType.G1_0970_BWR_270);
        add(0xDC, LabelType.G1_0590_BW_270);
        add(0xDD, LabelType.G1_0160_BW_090);
        add(0xDE, LabelType.G1_0160_BWR_090);
        add(0xDF, LabelType.G1_0160_BWY_090);
        add(0xE0, LabelType.G1_0270_BW_090);
        add(0xE1, LabelType.BATTERY_1020);
        add(0xE2, LabelType.G1_0600_BWR_090);
        add(0xE3, LabelType.BATTERY_1200);
        add(0xE4, LabelType.BATTERY_1200_RED);
        add(0xE5, LabelType.BATTERY_1200_BWY);
        add(0xF0, LabelType.G1_0160_BWR_090);
        add(0xF1, LabelType.BATTERY_160_RED);
        add(0xF2, LabelType.STAG_256);
        add(0xF3, LabelType.BATTERY_160);
        add(0xF4, LabelType.GTAG_HF_227_BW_180);
        add(0xF5, LabelType.BATTERY_160_BWY);
        add(0xF6, LabelType.G1_0160_BW_090);
        add(0xF7, LabelType.G1_0160_BWR_090);
        add(0xF8, LabelType.G1_0160_BWY_090);
        add(0xF9, LabelType.G1_0260_BW_090);
        add(0xFA, LabelType.G1_0220_BW_090);
        add(0xFB, LabelType.G1_0260_BW_270);
        add(0xFC, LabelType.GTAG_HF_162_BW_180);
        add(0xFD, LabelType.G1_0590_BW_270);
    }

    /**
     * Guards the table's invariants. Any violation throws IllegalArgumentException out of the
     * constructor, so no half-filled mapping is ever handed out.
     */
    private void add(int typeId, LabelType labelType) {
        if (labelType == null) {
            throw new IllegalArgumentException("LabelType was null");
        }
        // Codes must fit in one byte, because lookup turns the top byte of a 32-bit id into the
        // key.
        if ((typeId < 0) || (typeId > 0xff)) {
            throw new IllegalArgumentException("Type identifier not within valid range");
        }

        // Trove's put returns the value previously stored under the key, or null when the key was
        // new, and that is how a duplicate code is detected.
        LabelType assignedLabelType = labelTypeMapping.put(typeId, labelType);
        if (assignedLabelType != null) {
            throw new IllegalArgumentException(String.format("Type identifier %02X is already assigned to label type %s", typeId, assignedLabelType));
        }
    }

    @Override
    public LabelType getTypeForLabelId(long labelId) {
        // The shift keeps the top byte of a 32-bit id: 0xB2123456 >> 24 is 0xB2, which maps to
        // BATTERY_270. A negative id gives a negative code, which has no entry.
        int code = (int) (labelId >> 24);
        LabelType labelType = labelTypeMapping.get(code);
        // Unmapped codes give UNKNOWN instead of null, so callers need no null check.
        return ((labelType != null) ? labelType : LabelType.UNKNOWN);
    }
}
