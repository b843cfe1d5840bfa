/*
 * Finds labels that report errors by scanning every record the dataset yields in the given
 * transaction. The constructor takes a LabelInfoDataset rather than a generic dataset, and no
 * search key is used.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithErrorsQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithErrorsQuery(LabelInfoDataset dataset) {
        super(dataset, "labelinfo/error", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> labelsWithErrors = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // A label with no error object is treated as error-free, and one whose error object
            // exists but reports no errors is also skipped.
            if (labelInfo.getLabelErrors() != null && labelInfo.getLabelErrors().hasErrors()) {
                labelsWithErrors.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(labelsWithErrors);
    }

}
