/*
 * Bar chart counting labels by update status. reload fetches every label unpaged and sets the
 * maximum to the total. It sorts each label's status into the first matching category, checked in
 * the order unsuccessful, waiting, successful, aborted, delayed. Labels with a null status or no
 * matching category are not counted. Five bars are added in a fixed order, each linking to a
 * service list of that status. A DatasetException is logged as a warning, with the stack trace
 * only at debug level.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.log.ESLLogger;

public class UpdateStatusBarWidget extends BarWidget {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusBarWidget.class);

    private static final String WIDGET_ID = "update-status";

    private final Level1Implementation level1;

    public UpdateStatusBarWidget(Level1Implementation level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearValues();
        DatasetQuery<LabelInfo, Void> labelsQuery = level1.getQuery("labelinfo/index");
        try{
            QueryResult<LabelInfo> allLabels = level1.executeQuery(labelsQuery, QueryRestriction.newUnpagedQuery());
            setMaxValue(allLabels.getTotalRecords());
            int unsuccessful = 0;
            int waiting = 0;
            int aborted = 0;
            int successful = 0;
            int pending = 0;
            for(LabelInfo labelInfo : allLabels.getRecords()){
                // The order of the checks decides where a status that matches several predicates
                // is counted, since only the first match increments.
                if(labelInfo.getStatus() != null){
                    if(labelInfo.getStatus().isUnsuccessful()){
                        unsuccessful++;
                    } else if(labelInfo.getStatus().isWaiting()){
                        waiting++;
                    } else if(labelInfo.getStatus().isSuccessful()){
                        successful++;
                    } else if(labelInfo.getStatus().isAborted()){
                        aborted++;
                    } else if(labelInfo.getStatus().isDelayed()){
                        // Delayed statuses are shown under the PENDING bar.
                        pending++;
                    }
                }
            }
            // The bars can add up to less than the maximum when some labels have no status or
            // match no category.
            addValue("SUCCESSFUL", successful, BarWidget.BarColor.GREEN, "/service/labelinfo/successful.xml?page=0");
            addValue("WAITING", waiting, BarWidget.BarColor.BLUE, "/service/labelinfo/waiting.xml?page=0");
            addValue("UNSUCCESSFUL", unsuccessful, BarWidget.BarColor.RED, "/service/labelinfo/unsuccessful.xml?page=0");
            addValue("ABORTED", aborted, BarWidget.BarColor.GRAY, "/service/labelinfo/aborted.xml?page=0");
            addValue("PENDING", pending, BarWidget.BarColor.ORANGE, "/service/labelinfo/pending.xml?page=0");
        } catch (DatasetException exc){
            logger.warn("Could not query label information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    @Override
    protected String getTitle() {
        return "Updates";
    }

}
