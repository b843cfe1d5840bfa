/*
 * Finds labels carrying a given tag by scanning every record the dataset returns in the caller's
 * transaction.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithTagQuery extends DefaultDatasetQuery<LabelInfo, String> {

    public LabelsWithTagQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/tag", String.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<String> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        // The key is upper-cased with the default locale before matching, so a search for "shelf"
        // looks for "SHELF" and only matches tags stored in upper case. A null key throws here.
        String tag = queryRestriction.getSearchKey().toUpperCase();

        List<LabelInfo> labels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Membership is checked on each label's tag collection, which must not be null.
            if (labelInfo.getTags().contains(tag)) {
                labels.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(labels);
    }
}
