/*
 * Counts the labels assigned to one access point. process adds one for each label whose access
 * point id equals this instance's id. An instance built with a null id instead counts the labels
 * that have no access point.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.persistence.record.LabelInfo;

/**
 * This class is responsible for the statistics of access point distribution.
 *
 */
public class AccessPointDistributionLabelInfo extends LabelStatistics {

    private final Integer accessPointId;

    public AccessPointDistributionLabelInfo(StatisticCategory statisticCategory, Integer accessPointId, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.accessPointId = accessPointId;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        if (accessPointId == null) {
            if (labelInfo.getAccessPointId() == null)
                count++;
        }
        else if (labelInfo.getAccessPointId() != null && accessPointId.equals(labelInfo.getAccessPointId()))
            count++;
    }

    @Override
    public String getIdentifier() {
        // A null id is reported as "UNKNOWN" and described as labels not assigned yet.
        return String.format("%s", accessPointId == null ? "UNKNOWN" : accessPointId.toString());
    }

    @Override
    public String getDescription() {
        return String.format("%s", accessPointId == null ? "Labels not assigned yet" : String.format("Access Point %s", accessPointId.toString()));
    }
}
