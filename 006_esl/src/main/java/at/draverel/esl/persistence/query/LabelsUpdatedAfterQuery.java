/*
 * Selects the labels whose last update time lies strictly after a given instant, by scanning every
 * record the dataset returns within the caller's transaction and returning the matches as a
 * read-only list.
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

public class LabelsUpdatedAfterQuery extends DefaultDatasetQuery<LabelInfo, DateTime> {

    public LabelsUpdatedAfterQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/updatedafter", DateTime.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<DateTime> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        DateTime queryTime = queryRestriction.getSearchKey();

        List<LabelInfo> labels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Labels that were never updated have a null time and are skipped. A label updated
            // exactly at the query time is not after it, so it is excluded. Joda's isAfter treats
            // a null argument as the current time.
            if (labelInfo.getLastUpdateTime() != null && labelInfo.getLastUpdateTime().isAfter(queryTime)) {
                labels.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(labels);
    }
}
