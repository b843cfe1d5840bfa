/*
 * Counts the labels whose RSSI falls in one range, and maps that range to a signal class from A to
 * G. process counts labels whose RSSI lies in rssiRange according to Range.contains. When the
 * range is null, it instead counts the labels that have no RSSI. getIdentifier and getDescription
 * classify the range by its exact bounds, not by the values it counted, so an instance must be
 * built with the class bounds listed above to be named correctly.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.Range;

/**
 * This class is responsible for the statistics of RSSI.
 * Each RSSI range is defined as follows.
 * <ul>
 *     <li>{@code RSSI} &gt;= -70: Class A</li>
 *     <li>-75 &lt;= {@code RSSI} &lt;= -71: Class B</li>
 *     <li>-80 &lt;= {@code RSSI} &lt;= -76: Class C</li>
 *     <li>-85 &lt;= {@code RSSI} &lt;= -81: Class D</li>
 *     <li>-90 &lt;= {@code RSSI} &lt;= -86: Class E</li>
 *     <li>-92 &lt;= {@code RSSI} &lt;= -91: Class F</li>
 *     <li>{@code RSSI} &lt;= -93: Class G</li>
 * </ul>
 *
 */
public class RssiLabelInfo extends LabelStatistics {

    private final Range<Integer> rssiRange;

    /**
     * Identifier strings equal the constant names, and descriptions are fixed text matching the
     * class boundaries.
     */
    public enum RSSI {
        CLASS_A("CLASS_A", ">= -70"),
        CLASS_B("CLASS_B", "-75 to -71"),
        CLASS_C("CLASS_C", "-80 to -76"),
        CLASS_D("CLASS_D", "-85 to -81"),
        CLASS_E("CLASS_E", "-90 to -86"),
        CLASS_F("CLASS_F", "-92 to -91"),
        CLASS_G("CLASS_G", "<= -93"),
        UNKNOWN("UNKNOWN", "Unknown RSSI value");

        private final String identifier;
        private final String description;

        RSSI(String identifier, String description) {
            this.identifier = identifier;
            this.description = description;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getDescription() {
            return description;
        }
    }

    public RssiLabelInfo(StatisticCategory statisticCategory, Range<Integer> rssiRange, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.rssiRange = rssiRange;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // Labels without an RSSI go only to the null-range instance. A ranged instance skips them
        // even if its range would be unbounded.
        if (rssiRange == null) {
            if (labelInfo.getRssi() == null)
                count++;
        }
        else {
            if (labelInfo.getRssi() != null && rssiRange.contains(labelInfo.getRssi()))
                count++;
        }
    }

    @Override
    public String getIdentifier() {
        String identifier = RSSI.UNKNOWN.getIdentifier();
        if (rssiRange != null) {
            // Class A is chosen from the lower bound alone, so any range starting at -70 is A,
            // whatever its upper bound. Classes B to F need both bounds to match exactly.
            if (rssiRange.getFrom() == -70) {
                identifier = RSSI.CLASS_A.getIdentifier();
            }
            else if (rssiRange.getFrom() == -75 && rssiRange.getTo() == -71) {
                identifier = RSSI.CLASS_B.getIdentifier();
            }
            else if (rssiRange.getFrom() == -80 && rssiRange.getTo() == -76) {
                identifier = RSSI.CLASS_C.getIdentifier();
            }
            else if (rssiRange.getFrom() == -85 && rssiRange.getTo() == -81) {
                identifier = RSSI.CLASS_D.getIdentifier();
            }
            else if (rssiRange.getFrom() == -90 && rssiRange.getTo() == -86) {
                identifier = RSSI.CLASS_E.getIdentifier();
            }
            else if (rssiRange.getFrom() == -92 && rssiRange.getTo() == -91) {
                identifier = RSSI.CLASS_F.getIdentifier();
            }
            else {
                // Any other non-null range falls to class G, including near misses. A range from
                // -75 to -72 is reported as G, and so is a range from -100 to -93.
                identifier = RSSI.CLASS_G.getIdentifier();
            }
        }
        return String.format("%s", identifier);
    }

    @Override
    public String getDescription() {
        String description = RSSI.UNKNOWN.getDescription();
        if (rssiRange != null) {
            // Repeats the bound tests of getIdentifier in the same order. A new or changed class
            // must be edited in both chains, or identifier and description will disagree.
            if (rssiRange.getFrom() == -70) {
                description = RSSI.CLASS_A.getDescription();
            }
            else if (rssiRange.getFrom() == -75 && rssiRange.getTo() == -71) {
                description = RSSI.CLASS_B.getDescription();
            }
            else if (rssiRange.getFrom() == -80 && rssiRange.getTo() == -76) {
                description = RSSI.CLASS_C.getDescription();
            }
            else if (rssiRange.getFrom() == -85 && rssiRange.getTo() == -81) {
                description = RSSI.CLASS_D.getDescription();
            }
            else if (rssiRange.getFrom() == -90 && rssiRange.getTo() == -86) {
                description = RSSI.CLASS_E.getDescription();
            }
            else if (rssiRange.getFrom() == -92 && rssiRange.getTo() == -91) {
                description = RSSI.CLASS_F.getDescription();
            }
            else {
                description = RSSI.CLASS_G.getDescription();
            }
        }
        return String.format("%s", description);
    }
}
