/*
 * Counts the labels whose connection status equals the one this instance was built for. Labels
 * with no status are counted only by the ConnectionStatus.UNKNOWN instance.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.persistence.record.LabelInfo;

/**
 * This class is responsible for the statistics of connection status.
 *
 */
public class ConnectionStatusLabelInfo extends LabelStatistics {

    private final ConnectionStatus connectionStatus;

    public ConnectionStatusLabelInfo(StatisticCategory statisticCategory, ConnectionStatus connectionStatus, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.connectionStatus = connectionStatus;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // A label's null status falls into the UNKNOWN bucket here. A label that reports UNKNOWN
        // matches through the second branch, so both end up in the same count.
        if (labelInfo.getConnectionStatus() == null && connectionStatus.equals(ConnectionStatus.UNKNOWN))
            count++;
        else if (connectionStatus.equals(labelInfo.getConnectionStatus()))
            count++;
    }

    @Override
    public String getIdentifier() {
        return String.format("%s", connectionStatus.toString());
    }

    @Override
    public String getDescription() {
        return String.format("%s", connectionStatus.getDescription());
    }
}
