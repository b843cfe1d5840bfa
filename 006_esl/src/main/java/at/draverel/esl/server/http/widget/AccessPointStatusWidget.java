/*
 * Lists each access point that is not marked discovered as a text field keyed by its numeric id,
 * showing its connection status and linking to its address. Each reload rebuilds the fields from
 * one unpaged query, and the title reports the field count.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

public class AccessPointStatusWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointStatusWidget.class);

    private static final String WIDGET_ID = "accesspoints";

    private final Level1Implementation level1;

    public AccessPointStatusWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        // Clearing comes first, so a failed query leaves the widget empty instead of showing the
        // previous results.
        clearFields();
        DatasetQuery<AccessPointInfo, Void> query = level1.getQuery("accesspointinfo/index");
        try {
            QueryResult<AccessPointInfo> result = level1.executeQuery(query, QueryRestriction.newUnpagedQuery());
            List<AccessPointInfo> accessPoints = result.getRecords();
            for (AccessPointInfo accessPoint : accessPoints) {
                // Access points marked discovered are skipped, so they add nothing to the title
                // count.
                if (!accessPoint.isDiscovered()) {
                    // The same id string keys both the field and its URL, and the status is shown
                    // by its enum constant name.
                    addField(String.valueOf(accessPoint.getAccessPointId()), accessPoint.getConnectionStatus().name());
                    addUrl(String.valueOf(accessPoint.getAccessPointId()), accessPoint.getAddress());
                }
            }
        } catch (DatasetException exc) {
            logger.warn("Could not load access point infos: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }

    }

    @Override
    public String getWidgetTitle() {
        return String.format("%d Access Point(s)", getFieldCount());
    }
}
