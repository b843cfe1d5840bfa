/*
 * Counts the labels whose power status equals the one this instance was built for. Labels with no
 * power status are counted only by the PowerStatus.UNKNOWN instance.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.LabelInfo;

/**
 * This class is responsible for the statistics of battery status.
 *
 */
public class BatteryStatusLabelInfo extends LabelStatistics {

    private final PowerStatus powerStatus;

    public BatteryStatusLabelInfo(StatisticCategory statisticCategory, PowerStatus powerStatus, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.powerStatus = powerStatus;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // powerStatus must be non-null, since process calls equals on it for every label. A label
        // reporting UNKNOWN itself also matches through the second branch.
        if (labelInfo.getPowerStatus() == null && powerStatus.equals(PowerStatus.UNKNOWN))
            count++;
        else if (powerStatus.equals(labelInfo.getPowerStatus()))
            count++;
    }

    @Override
    public String getIdentifier() {
        return String.format("%s", powerStatus.toString());
    }

    @Override
    public String getDescription() {
        return String.format("%s", powerStatus.getDescription());
    }
}
