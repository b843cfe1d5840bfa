/*
 * Filters labels by power status against the search key, scanning every record the dataset returns
 * in the caller's transaction. Two factory methods bind a fresh instance to a fixed status, bad or
 * low, through PredefinedDatasetQuery. This gives callers a Void-keyed query that needs no status
 * argument.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithPowerStatusQuery extends DefaultDatasetQuery<LabelInfo, PowerStatus> {

    /**
     * Builds a new underlying query over the dataset and pairs it with PowerStatus.BAD.
     */
    public static DatasetQuery<LabelInfo, Void> newPowerBadLabelsQuery(Dataset<LabelInfo> dataset) {
        DatasetQuery<LabelInfo, PowerStatus> query = new LabelsWithPowerStatusQuery(dataset);
        return new PredefinedDatasetQuery<>(query, PowerStatus.BAD);
    }

    public static DatasetQuery<LabelInfo, Void> newPowerLowLabelsQuery(Dataset<LabelInfo> dataset) {
        DatasetQuery<LabelInfo, PowerStatus> query = new LabelsWithPowerStatusQuery(dataset);
        return new PredefinedDatasetQuery<>(query, PowerStatus.LOW);
    }

    public LabelsWithPowerStatusQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/powerstatus", PowerStatus.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<PowerStatus> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        PowerStatus status = queryRestriction.getSearchKey();

        List<LabelInfo> labelsWithStatus = new ArrayList<>();
        for (final LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Statuses are compared with ==, so a null key selects labels that have no power
            // status. The bad and low factories match only labels set to exactly their own status,
            // not both.
            if (labelInfo.getPowerStatus() == status) {
                labelsWithStatus.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labelsWithStatus);
    }

}
