/*
 * Collects labels whose last update status counts as delayed by scanning all records of the
 * dataset within the given transaction; the query needs no search key, so its key type is Void.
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

public class LabelsWithPendingLastUpdateQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithPendingLastUpdateQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/pending", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> pendingLabels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            UpdateInfo updateInfo = labelInfo.getUpdateInfo();
            // The match rests on the status's isDelayed check. A missing update info or status
            // drops the label rather than throwing during the scan.
            if (updateInfo != null && updateInfo.getStatus() != null && updateInfo.getStatus().isDelayed()) {
                pendingLabels.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(pendingLabels);
    }

}
