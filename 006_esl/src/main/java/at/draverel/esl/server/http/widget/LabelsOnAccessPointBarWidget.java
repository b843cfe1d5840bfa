/*
 * Builds a bar chart of how many labels are assigned to each access point. reload fetches every
 * label record and every access point record unpaged through level1, tallies labels per positive
 * access point id in a map, and then adds one blue bar for each access point whose discovered flag
 * is false. An access point with no labels still gets a bar with value 0. The bar maximum is the
 * label total, so each bar reads as a share of all labels. Each bar links to the access point's
 * address with "service/status.xml" appended. A DatasetException is logged as an error with its
 * stack trace.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelsOnAccessPointBarWidget extends BarWidget {

    static ESLLogger logger = ESLLogger.getLogger(LabelsOnAccessPointBarWidget.class);

    private final Level1Implementation level1;

    public LabelsOnAccessPointBarWidget(Level1Implementation level1) {
        super("labels-on-accespoints");
        this.level1 = level1;
    }

    @Override
    public void reload() {
        // Drops the bars of the previous reload, so each reload rebuilds the chart instead of
        // appending to it.
        clearValues();
        try {
            DatasetQuery<LabelInfo, Void> labelInfoQuery = level1.getQuery("labelinfo/index");
            QueryResult<LabelInfo> allLabels = level1.executeQuery(labelInfoQuery,
                    QueryRestriction.newUnpagedQuery());
            DatasetQuery<AccessPointInfo, Void> accessPointInfoQuery = level1.getQuery("accesspointinfo/index");
            QueryResult<AccessPointInfo> allAccesspoints = level1.executeQuery(accessPointInfoQuery,
                    QueryRestriction.newUnpagedQuery());
            // Maps access point id to its label count. Labels with a null or non-positive id are
            // left out, so they count toward the maximum but appear in no bar.
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            List<LabelInfo> records = allLabels.getRecords();
            // The maximum is the query's total record count, not the sum of the bars. For example,
            // 10 labels of which 2 have no access point give a maximum of 10, while the bars add
            // up to at most 8.
            setMaxValue(allLabels.getTotalRecords());
            for(LabelInfo labelInfo : records){
                Integer accessPointId = labelInfo.getAccessPointId();
                if(accessPointId != null && accessPointId > 0){
                    // The first label seen for an id starts its entry at 0, so the increment below
                    // makes it 1.
                    if(!map.containsKey(accessPointId)){
                        map.put(accessPointId, 0);
                    }
                    Integer count = map.get(accessPointId);
                    count += 1;
                    map.put(accessPointId, count);
                }
            }
            for(AccessPointInfo info : allAccesspoints.getRecords()){
                // Only access points not flagged as discovered are charted. Their label counts are
                // still part of the maximum.
                if(!info.isDiscovered()){
                    if(map.containsKey(info.getAccessPointId())){
                        int count = map.get(info.getAccessPointId());
                        addValue(createName(info.getAccessPointId(), info), count, BarWidget.BarColor.BLUE, info != null ? info.getAddress() + "service/status.xml" : "");
                    } else {
                        addValue(createName(info.getAccessPointId(), info), 0, BarWidget.BarColor.BLUE, info != null ? info.getAddress() + "service/status.xml" : "");
                    }
                }
            }
        } catch (DatasetException exc){
            logger.error("Failed query label info: %s", exc.getMessage());
            logger.logException(exc);
        }

    }

    /**
     * Builds the bar name from the id plus optional offline and channel tags. An online point 7 on
     * channel 3 gives "7 [Ch #3]". An offline point with no channel gives "7 [OFFLINE]". An
     * offline point on channel 3 gives "7 [OFFLINE|Ch #3]". With neither tag it gives just "7".
     */
    private String createName(Integer accessPointId, AccessPointInfo accessPointInfo) {
        final String statusString = accessPointInfo.isOffline() ? "OFFLINE" : "";
        final String channelString = accessPointInfo != null && accessPointInfo.getChannel() != null ? String.format("Ch #%d", accessPointInfo.getChannel().getChannelId()) : "";
        if(statusString.length() == 0 && channelString.length() == 0){
            return String.format("%d", accessPointId);
        } else if(statusString.length() != 0 && channelString.length() == 0){
            return String.format("%d [%s]", accessPointId, statusString);
        } else if(statusString.length() == 0 && channelString.length() != 0){
            return String.format("%d [%s]", accessPointId, channelString.trim());
        }
        return String.format("%d [%s|%s]", accessPointId, statusString, channelString);
    }

    @Override
    protected String getTitle() {
        return "Label Distribution";
    }
}
