/*
 * Returns labels modified at or after a given time by scanning every label in the dataset within
 * the transaction and testing lastModifiedTime. A null key or the epoch instant returns all labels
 * unfiltered. Either way the caller gets an unmodifiable list.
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

public class LabelsModifiedAfterQuery extends DefaultDatasetQuery<LabelInfo, DateTime> {

    public LabelsModifiedAfterQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/modifiedafter", DateTime.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<DateTime> queryRestriction, Transaction<?> transaction) throws DatasetException {
        DateTime queryTime = queryRestriction.getSearchKey();
        // no time or the epoch means no restriction
        if (queryTime == null || queryTime.isEqual(0)) {
            // Labels with no modification time are included on this path, unlike on the filtered
            // path below.
            return Collections.unmodifiableList(dataset.queryAll(transaction));
        }
        List<LabelInfo> modifiedLabels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Inclusive bound: a key of 08:30 keeps a label modified at 08:30 and drops one
            // modified at 08:29 or never modified.
            if (labelInfo.getLastModifiedTime() != null && (labelInfo.getLastModifiedTime().isAfter(queryTime) || labelInfo.getLastModifiedTime().isEqual(queryTime))) {
                modifiedLabels.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(modifiedLabels);
    }
}
