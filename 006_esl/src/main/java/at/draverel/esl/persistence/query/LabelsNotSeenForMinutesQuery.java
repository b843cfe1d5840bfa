/*
 * Finds labels whose last wakeup lies more than the given number of minutes in the past, measured
 * from the current clock. It scans every label in the dataset and returns an unmodifiable list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class LabelsNotSeenForMinutesQuery extends DefaultDatasetQuery<LabelInfo, Integer> {

    public LabelsNotSeenForMinutesQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/notseenforminutes", Integer.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // Negative minutes clamp to zero. The Integer key is unboxed here, so it must not be null.
        int minutes = Math.max(0, queryRestriction.getSearchKey());
        List<LabelInfo> labels = new ArrayList<>();
        DateTime queryTime = new DateTime().minusMinutes(minutes);
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Strictly before: with 15 minutes at 12:00, a wakeup at 11:44 is kept and one at
            // 11:45 is not. Labels without a wakeup time are skipped.
            if (labelInfo.getWakeupTime() != null && labelInfo.getWakeupTime().isBefore(queryTime)) {
                labels.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labels);
    }
}
