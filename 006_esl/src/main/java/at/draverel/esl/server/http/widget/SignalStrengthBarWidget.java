/*
 * Bar chart of label link quality. reload takes the maximum from the "labels" property of the
 * service status read as the system user. It then runs five counting queries: bad sync quality,
 * average sync quality, RSSI above -80, RSSI at or below -80, and labels not seen for 60 minutes.
 * Only the total record count of each result is used. Each bar links to a service URL whose path
 * repeats the query name and parameter. A DatasetException is logged as a warning, with the stack
 * trace only at debug level.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class SignalStrengthBarWidget extends BarWidget {

    static ESLLogger logger = ESLLogger.getLogger(SignalStrengthBarWidget.class);

    private final Level1Implementation level1;

    /**
     * Label count from the last reload, parsed from a string property and also used as the bar
     * maximum.
     */
    private int labelCount;

    public SignalStrengthBarWidget(Level1Implementation level1) {
        super("sync-quality");
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearValues();

        ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
        labelCount = Integer.valueOf(serviceStatus.getPropertyValue("labels"));
        setMaxValue(labelCount);

        // Looked up once before the try. The sync quality query is reused below with BAD and then
        // AVERAGE.
        DatasetQuery<LabelInfo, LinkQuality> syncQualityQuery = level1.getQuery("labelinfo/syncquality");
        DatasetQuery<LabelInfo, Integer> notSeenQuery = level1.getQuery("labelinfo/notseenforminutes");

        try {
            DatasetQuery<LabelInfo, Integer> lowerRssiQuery = level1.getQuery("labelinfo/rssi/lower");
            // Both RSSI queries use the same threshold of -80, so their counts split labels into
            // the "<= -80" and "> -80" bars.
            QueryResult<LabelInfo> lowerRssiLabels = level1.executeQuery(lowerRssiQuery, QueryRestriction.newSearchQuery(Integer.class, -80, 0, 1, 1));
            int badRssiCount = lowerRssiLabels.getTotalRecords();

            DatasetQuery<LabelInfo, Integer> higherRssiQuery = level1.getQuery("labelinfo/rssi/higher");
            QueryResult<LabelInfo> higherRssiLabels = level1.executeQuery(higherRssiQuery, QueryRestriction.newSearchQuery(Integer.class, -80, 0, 1, 1));
            int goodRssiCount = higherRssiLabels.getTotalRecords();

            // Bars appear in the order they are added: bad sync, average sync, good RSSI, bad
            // RSSI, not seen. The RSSI counts are computed earlier but added after the sync bars.
            QueryResult<LabelInfo> badLabels = level1.executeQuery(syncQualityQuery, QueryRestriction.newSearchQuery(LinkQuality.class, LinkQuality.BAD, 0, 1, 1));
            addValue("Bad Sync Quality", badLabels.getTotalRecords(), BarWidget.BarColor.RED, "/service/labelinfo/syncquality/bad.xml?page=0");

            QueryResult<LabelInfo> averageLabels = level1.executeQuery(syncQualityQuery, QueryRestriction.newSearchQuery(LinkQuality.class, LinkQuality.AVERAGE, 0, 1, 1));
            addValue("AVG Sync Quality", averageLabels.getTotalRecords(), BarWidget.BarColor.ORANGE, "/service/labelinfo/syncquality/average.xml?page=0");

            addValue("RSSI > -80", goodRssiCount, BarWidget.BarColor.GREEN, "/service/labelinfo/rssi/higher/-80.xml?page=0");
            addValue("RSSI <= -80", badRssiCount, BarWidget.BarColor.RED, "/service/labelinfo/rssi/lower/-80.xml?page=0");

            // The parameter 60 matches the "Last Hour" bar name and the "/60.xml" segment of its
            // URL.
            QueryResult<LabelInfo> notSeenResult = level1.executeQuery(notSeenQuery, QueryRestriction.newSearchQuery(Integer.class, 60, 0, 1, 1));
            addValue("Not Seen Last Hour", notSeenResult.getTotalRecords(), BarWidget.BarColor.ORANGE, "/service/labelinfo/notseenforminutes/60.xml?page=0");

        } catch (DatasetException exc) {
            logger.warn("Could not query label information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    protected String getTitle() {
        return "Label Signal Quality";
    }
}
