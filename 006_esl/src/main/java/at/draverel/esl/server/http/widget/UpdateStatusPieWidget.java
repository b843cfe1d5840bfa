/*
 * Pie chart of labels by update status, tallied the same way as the bar variant. Each label's
 * status is counted under the first of unsuccessful, waiting, successful, aborted and delayed that
 * matches. The maximum is set to the sum of the five counts, so the slices cover only counted
 * labels. After the values are added, reloadBase64String renders the chart image. A
 * DatasetException or a serialization failure is logged as a warning, with the stack trace only at
 * debug level.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public class UpdateStatusPieWidget extends PieWidget {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusPieWidget.class);

    private final Level1Implementation level1;

    public UpdateStatusPieWidget(Level1Implementation level1) {
        super("UpdateStatus");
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
                if(labelInfo.getStatus() != null){
                    // A status matching several predicates is counted only under the first one
                    // checked.
                    if(labelInfo.getStatus().isUnsuccessful()){
                        unsuccessful++;
                    } else if(labelInfo.getStatus().isWaiting()){
                        waiting++;
                    } else if(labelInfo.getStatus().isSuccessful()){
                        successful++;
                    } else if(labelInfo.getStatus().isAborted()){
                        aborted++;
                    } else if(labelInfo.getStatus().isDelayed()){
                        pending++;
                    }
                }
            }
            // Sets the maximum to the counted labels only. For example, 10 labels of which 2 have
            // a null status give a maximum of 8, and the slices fill the whole pie.
            setMaxValue(unsuccessful + waiting + aborted + successful + pending);
            // The last argument is a description text per slice, where the bar variant passes a
            // link URL.
            addValue("SUCCESSFUL", successful, PieWidget.PieColor.GREEN1, "Successful updates");
            addValue("WAITING", waiting, PieWidget.PieColor.BLUE, "Waiting updates");
            addValue("UNSUCCESSFUL", unsuccessful, PieWidget.PieColor.RED, "Unsuccessful updates");
            addValue("ABORTED", aborted, PieWidget.PieColor.GRAY, "Aborted updates");
            addValue("PENDING", pending, PieWidget.PieColor.ORANGE, "Pending updates");
            try{
                // Runs after every addValue so that the rendered image reflects this reload's
                // values. If rendering fails, the values stay set and only the image is not
                // refreshed.
                reloadBase64String();
            } catch(SerializeException exception){
                logger.warn("Could not serialize pie chart image: %s", exception.getMessage());
                logger.logExceptionIfDebugEnabled(exception);
            }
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
