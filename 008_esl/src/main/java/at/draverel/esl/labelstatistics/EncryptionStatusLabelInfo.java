/*
 * Counts the labels whose security status equals the one this instance was built for. Labels with
 * no status are counted only by the SecurityStatus.UNKNOWN instance.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.persistence.record.LabelInfo;

/**
 * This class is responsible for the statistics of encryption status.
 *
 */
public class EncryptionStatusLabelInfo extends LabelStatistics {

    private final SecurityStatus securityStatus;

    public EncryptionStatusLabelInfo(StatisticCategory statisticCategory, SecurityStatus securityStatus, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.securityStatus = securityStatus;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // connectionStatus-style rule: a null label status counts toward UNKNOWN, and a label
        // reporting UNKNOWN matches in the second branch, so both land in one count.
        if (labelInfo.getSecurityStatus() == null && securityStatus.equals(SecurityStatus.UNKNOWN))
            count++;
        else if (securityStatus.equals(labelInfo.getSecurityStatus()))
            count++;
    }

    @Override
    public String getIdentifier() {
        return String.format("%s", securityStatus.toString());
    }

    @Override
    public String getDescription() {
        return String.format("%s", securityStatus.getDescription());
    }
}
