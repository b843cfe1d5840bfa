/*
 * Finds labels whose last wakeup is more recent than the given number of minutes ago, measured
 * from the current clock, by scanning all labels in the dataset. It mirrors the not-seen query,
 * but labels exactly on the boundary or without a wakeup time appear in neither.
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

public class LabelsSeenInLastMinutesQuery extends DefaultDatasetQuery<LabelInfo, Integer> {

    public LabelsSeenInLastMinutesQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/seeninlastminutes", Integer.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // Negative minutes become zero, which puts the bound at now, so only wakeups later than
        // the current time are kept.
        int minutes = Math.max(0, queryRestriction.getSearchKey());
        List<LabelInfo> labels = new ArrayList<>();
        DateTime queryTime = new DateTime().minusMinutes(minutes);
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Strictly after: with 15 minutes at 12:00, a wakeup at 11:50 is kept and one at 11:45
            // is not.
            if (labelInfo.getWakeupTime() != null && labelInfo.getWakeupTime().isAfter(queryTime)) {
                labels.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labels);
    }
}
