/*
 * Selects labels whose RSSI is strictly greater than the integer search key, scanning all dataset
 * records within the caller's transaction.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithRssiHigherQuery extends DefaultDatasetQuery<LabelInfo, Integer> {

    public LabelsWithRssiHigherQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/rssi/higher", Integer.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        Integer rssi = queryRestriction.getSearchKey();

        List<LabelInfo> labelsWithStatus = new ArrayList<>();
        for (final LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Labels without an RSSI are skipped. The key is unboxed for the comparison, so it
            // must not be null once any label has a value. With key -70, a label at -65 matches
            // and one at -70 does not.
            if (labelInfo.getRssi() != null && labelInfo.getRssi() > rssi) {
                labelsWithStatus.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labelsWithStatus);
    }

}
