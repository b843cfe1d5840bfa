/*
 * Collects labels whose last update status reports success by scanning all records of the dataset
 * inside the given transaction. No search key is used, hence the Void key type, and the matches
 * come back as a read-only list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.UpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithSuccessfulLastUpdateQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithSuccessfulLastUpdateQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/successful", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> successfulLabels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            UpdateInfo updateInfo = labelInfo.getUpdateInfo();
            // A label with no update info, or with info but no status, is skipped rather than
            // causing an exception.
            if (updateInfo != null && updateInfo.getStatus() != null && updateInfo.getStatus().isSuccessful()) {
                successfulLabels.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(successfulLabels);
    }

}
