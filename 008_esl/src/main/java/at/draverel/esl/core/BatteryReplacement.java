/*
 * Pairs a label id with a timestamp in an immutable holder that only returns the two values passed
 * to its constructor.
 */
package at.draverel.esl.core;

import org.joda.time.DateTime;

public class BatteryReplacement {

    private final LabelId labelId;
    private final DateTime timestamp;

    public BatteryReplacement(LabelId labelId, DateTime timestamp) {
        this.labelId = labelId;
        this.timestamp = timestamp;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }
}
