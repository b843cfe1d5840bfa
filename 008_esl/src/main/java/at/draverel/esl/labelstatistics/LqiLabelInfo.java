/*
 * Counts the labels whose LQI falls in one range, and names that range as good or bad. process
 * counts labels whose LQI lies inside lqiRange according to Range.contains. An instance built with
 * a null range instead counts the labels that have no LQI at all.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.Range;

/**
 * This class is responsible for the statistics of LQI.
 * LQI values between 0 and 63 are considered to be <i>good</i>, values of 64 and above are considered to be <i>bad</i>.
 *
 */
public class LqiLabelInfo extends LabelStatistics {

    private final Range<Integer> lqiRange;

    /**
     * The descriptions are fixed texts for each class and are not derived from the actual range
     * bounds.
     */
    public enum LQI {
        GOOD("GOOD", "<= 63"),
        BAD("BAD", ">= 64"),
        UNKNOWN("UNKNOWN", "Unknown LQI value");

        private final String identifier;
        private final String description;

        LQI(String identifier, String description) {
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

    public LqiLabelInfo(StatisticCategory statisticCategory, Range<Integer> lqiRange, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.lqiRange = lqiRange;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // A label with no LQI is never counted by a ranged instance, only by the null-range one.
        if (lqiRange == null) {
            if (labelInfo.getLqi() == null)
                count++;
        }
        else {
            if (labelInfo.getLqi() != null && lqiRange.contains(labelInfo.getLqi()))
                count++;
        }
    }

    @Override
    public String getIdentifier() {
        String identifier = LQI.UNKNOWN.getIdentifier();
        if (lqiRange != null) {
            // Classification looks only at the lower bound. A range starting at 0 is GOOD and one
            // starting at 64 is BAD, and any range starting below 64 is GOOD even if it reaches
            // past 63.
            if (lqiRange.getFrom() < 64)
                identifier = LQI.GOOD.getIdentifier();
            else
                identifier = LQI.BAD.getIdentifier();
        }
        return String.format("%s", identifier);
    }

    @Override
    public String getDescription() {
        String description = LQI.UNKNOWN.getDescription();
        if (lqiRange != null) {
            // Uses the same lower-bound test as getIdentifier. Change both together so that name
            // and description agree.
            if (lqiRange.getFrom() < 64)
                description = LQI.GOOD.getDescription();
            else
                description = LQI.BAD.getDescription();
        }
        return String.format("%s", description);
    }
}
