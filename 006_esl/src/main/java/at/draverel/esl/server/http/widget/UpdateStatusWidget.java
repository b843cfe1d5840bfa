/*
 * Text widget with two counts: waiting update statuses and labels with unsuccessful updates. Each
 * query is run with newQuery(0, 1, 1) and only its total record count is shown. Each field is
 * paired through addUrl, under the same key, with a service list URL. If the first query throws,
 * neither field is added. If the second query throws, only the Waiting field remains. Both cases
 * log a warning, with the stack trace only at debug level.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.toolkit.log.ESLLogger;

public class UpdateStatusWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusWidget.class);

    private static final String WIDGET_ID = "update-status";
    private static final String WIDGET_TITLE = "Updates";

    private final Level1Implementation level1;

    public UpdateStatusWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearFields();
        DatasetQuery<UpdateStatus, Void> waitingQuery = level1.getQuery("updatestatus/waiting");
        DatasetQuery<LabelInfo, Void> unsuccessfulQuery = level1.getQuery("labelinfo/unsuccessful");
        try{
            QueryResult<UpdateStatus> waitingUpdates = level1.executeQuery(waitingQuery, QueryRestriction.newQuery(0, 1, 1));
            // The field shows the query's total record count, not the number of records on the
            // returned page.
            addField("Waiting", String.valueOf(waitingUpdates.getTotalRecords()));
            // Pairs the field with a URL under the same key "Waiting". The URL is added only after
            // the count query succeeds.
            addUrl("Waiting", "/service/updatestatus/waiting.xml");

            // Reads LabelInfo records, unlike the waiting query above, which reads UpdateStatus
            // records.
            QueryResult<LabelInfo> unsuccessfulUpdates = level1.executeQuery(unsuccessfulQuery, QueryRestriction.newQuery(0, 1, 1));
            addField("Unsuccessful", String.valueOf(unsuccessfulUpdates.getTotalRecords()));
            addUrl("Unsuccessful", "/service/labelinfo/unsuccessful.xml");
        } catch (DatasetException exc){
            logger.warn("Could not query label information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }

}
