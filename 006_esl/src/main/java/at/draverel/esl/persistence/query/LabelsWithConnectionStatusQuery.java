/*
 * Filters labels by connection status, comparing each record in the dataset's full result with the
 * search key. Two factory methods wrap a new instance in a PredefinedDatasetQuery bound to a fixed
 * status, offline or unknown. Their callers therefore see a query with a Void key and pass no
 * status themselves.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithConnectionStatusQuery extends DefaultDatasetQuery<LabelInfo, ConnectionStatus> {

    /**
     * Each factory call builds its own underlying query over the given dataset and pairs it with
     * the OFFLINE status.
     */
    public static DatasetQuery<LabelInfo, Void> newOfflineLabelsQuery(Dataset<LabelInfo> dataset) {
        DatasetQuery<LabelInfo, ConnectionStatus> query = new LabelsWithConnectionStatusQuery(dataset);
        return new PredefinedDatasetQuery<>(query, ConnectionStatus.OFFLINE);
    }

    public static DatasetQuery<LabelInfo, Void> newUnknownLabelsQuery(Dataset<LabelInfo> dataset) {
        DatasetQuery<LabelInfo, ConnectionStatus> query = new LabelsWithConnectionStatusQuery(dataset);
        return new PredefinedDatasetQuery<>(query, ConnectionStatus.UNKNOWN);
    }

    public LabelsWithConnectionStatusQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/status", ConnectionStatus.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<ConnectionStatus> queryRestriction, Transaction<?> transaction) throws DatasetException {
        ConnectionStatus status = queryRestriction.getSearchKey();

        List<LabelInfo> labelsWithStatus = new ArrayList<>();
        for (final LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Statuses are compared with ==, so a null search key selects exactly the labels whose
            // connection status is null.
            if (labelInfo.getConnectionStatus() == status) {
                labelsWithStatus.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labelsWithStatus);
    }

}
