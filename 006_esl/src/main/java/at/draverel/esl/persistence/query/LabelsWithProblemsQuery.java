/*
 * Gathers labels showing at least one problem: an offline connection, reported errors, low or bad
 * power, or an unsuccessful last update. It scans all records of the dataset in the given
 * transaction, takes no search key, and returns the matches as a read-only list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.UpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithProblemsQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithProblemsQuery(LabelInfoDataset dataset) {
        super(dataset, "labelinfo/problem", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> labelsWithProblems = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            ConnectionStatus connectionStatus = labelInfo.getConnectionStatus();
            LabelErrors labelErrors = labelInfo.getLabelErrors();
            PowerStatus powerStatus = labelInfo.getPowerStatus();
            UpdateInfo updateInfo = labelInfo.getUpdateInfo();
            // The update status is read only when update info exists, so the later check sees null
            // instead of failing.
            Status status = updateInfo != null ? updateInfo.getStatus() : null;
            // Each clause guards its own null, so a missing field rules out only that clause. For
            // example, a connected, error-free label with normal power is still included when its
            // last update was unsuccessful. A label is added once even when several clauses hold.
            if (
                    (connectionStatus != null && connectionStatus.isOffline())
                            || (labelErrors != null && labelErrors.hasErrors())
                            || (powerStatus != null && powerStatus.isLowOrBad())
                            || (status != null && status.isUnsuccessful())
            ) {
                labelsWithProblems.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(labelsWithProblems);
    }

}
