/*
 * Draws a bar chart of label health counts against the total label count read from the service
 * status. Reload reads that total and then runs five queries in turn, for online, offline,
 * hardware errors, bad power status and unencrypted labels. It adds one coloured bar per result,
 * linked to the matching label list. Only the total record count of each result is used.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class LabelStatusBarWidget extends BarWidget {

    static ESLLogger logger = ESLLogger.getLogger(LabelStatusBarWidget.class);

    private final Level1Implementation level1;
    /**
     * Kept between reloads so that getTitle reports the count read by the most recent reload.
     */
    private int labelCount;

    public LabelStatusBarWidget(Level1Implementation level1) {
        super("label-status");
        this.level1 = level1;
    }

    @Override
    public void reload() {
        // Values are cleared first, so a failing query stops the remaining bars and the chart
        // shows only the bars added before it.
        clearValues();
        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
        // The "labels" property arrives as a string. If it is not a number, Integer.valueOf throws
        // NumberFormatException, which the DatasetException handler below does not catch.
        this.labelCount = Integer.valueOf(serviceStatus.getPropertyValue("labels"));
        // The total is set as the bar scale before any value is added.
        setMaxValue(this.labelCount);
        DatasetQuery<LabelInfo, PowerStatus> powerBadQuery = level1.getQuery("labelinfo/powerstatus");
        DatasetQuery<LabelInfo, Void> errorQuery = level1.getQuery("labelinfo/error");
        DatasetQuery<LabelInfo, ConnectionStatus> labelsWithConnectionStatusQuery = level1.getQuery("labelinfo/status");
        DatasetQuery<LabelInfo, Void> labelsWithEncryptionQuery = level1.getQuery("labelinfo/noencryption");
        try {
            // The online and offline bars use the same status query with a different search value,
            // so one query definition serves both.
            QueryResult<LabelInfo> onlineLabels = level1.executeQuery(labelsWithConnectionStatusQuery, QueryRestriction.newSearchQuery(ConnectionStatus.class, ConnectionStatus.ONLINE, 0, 1, 1));
            addValue("Online", onlineLabels.getTotalRecords(), BarColor.GREEN, "/service/labelinfo/status/online.xml?page=0");
            QueryResult<LabelInfo> offlineLabels = level1.executeQuery(labelsWithConnectionStatusQuery, QueryRestriction.newSearchQuery(ConnectionStatus.class, ConnectionStatus.OFFLINE, 0, 1, 1));
            addValue("Offline", offlineLabels.getTotalRecords(), BarColor.RED, "/service/labelinfo/status/offline.xml?page=0");
            QueryResult<LabelInfo> labelsWithErrors = level1.executeQuery(errorQuery, QueryRestriction.newQuery(0, 1, 1));
            addValue("Hardware Errors", labelsWithErrors.getTotalRecords(), BarColor.RED, "/service/labelinfo/error.xml?page=0");
            QueryResult<LabelInfo> labelsWithPowerBad = level1.executeQuery(powerBadQuery, QueryRestriction.newSearchQuery(PowerStatus.class, PowerStatus.BAD, 0, 1, 1));
            addValue("Power Status Bad", labelsWithPowerBad.getTotalRecords(), BarColor.RED, "/service/labelinfo/powerstatus/bad.xml?page=0");
            // Unlike the other bars, this one is counted with an unpaged restriction, but its
            // value still comes from getTotalRecords.
            QueryResult<LabelInfo> labelsWithEncryption = level1.executeQuery(labelsWithEncryptionQuery, QueryRestriction.newUnpagedQuery());
            addValue("Unencrypted", labelsWithEncryption.getTotalRecords(), BarColor.ORANGE, "/service/labelinfo/noencryption.xml?page=0");
        } catch (DatasetException exc) {
            logger.warn("Could not query label information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * The title shows the service status total, not the sum of the bars.
     */
    @Override
    protected String getTitle() {
        return String.format("%d Label(s)", labelCount);
    }
}
