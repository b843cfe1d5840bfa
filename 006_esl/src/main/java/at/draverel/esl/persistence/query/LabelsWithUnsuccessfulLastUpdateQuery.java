/*
 * Collects labels whose last update status is unsuccessful by scanning every record of the dataset
 * in the given transaction and returning a read-only list; the query has no search key.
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

public class LabelsWithUnsuccessfulLastUpdateQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithUnsuccessfulLastUpdateQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/unsuccessful", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> unsuccessfulLabels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            UpdateInfo updateInfo = labelInfo.getUpdateInfo();
            // Uses the same status check as the update clause of LabelsWithProblemsQuery. Missing
            // update info or status excludes the label instead of throwing.
            if (updateInfo != null && updateInfo.getStatus() != null && updateInfo.getStatus().isUnsuccessful()) {
                unsuccessfulLabels.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(unsuccessfulLabels);
    }

}
