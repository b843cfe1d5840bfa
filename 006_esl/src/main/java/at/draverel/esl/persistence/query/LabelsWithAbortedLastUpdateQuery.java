/*
 * Collects labels whose last update ended in an aborted status by scanning all records of the
 * dataset inside the given transaction; the query takes no search key, hence the Void key type.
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

public class LabelsWithAbortedLastUpdateQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithAbortedLastUpdateQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/aborted", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> abortedLabels = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            UpdateInfo updateInfo = labelInfo.getUpdateInfo();
            // Both the update info and its status may be absent, and either null drops the label
            // instead of failing the scan.
            if (updateInfo != null && updateInfo.getStatus() != null && updateInfo.getStatus().isAborted()) {
                abortedLabels.add(labelInfo);
            }
        }

        // The list is built fresh on each call and wrapped read-only, so callers cannot add to it
        // or remove from it.
        return Collections.unmodifiableList(abortedLabels);
    }

}
