/*
 * Selects labels whose RSSI is at most the integer search key, scanning every dataset record in
 * the given transaction.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithRssiLowerQuery extends DefaultDatasetQuery<LabelInfo, Integer> {

    public LabelsWithRssiLowerQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/rssi/lower", Integer.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        Integer rssi = queryRestriction.getSearchKey();

        List<LabelInfo> labelsWithStatus = new ArrayList<>();
        for (final LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // The <= makes this the complement of the higher query among labels that have an RSSI.
            // With key -70, labels at -70 or -80 match here and one at -65 does not. Labels
            // without an RSSI match neither query, and a null key cannot be unboxed.
            if (labelInfo.getRssi() != null && labelInfo.getRssi() <= rssi) {
                labelsWithStatus.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labelsWithStatus);
    }

}
