/*
 * Returns history records updated at or after a given time by filtering in memory over every
 * record the dataset holds in the transaction. A null key or the epoch instant disables the filter
 * and yields the whole dataset. Both paths wrap the result as an unmodifiable list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class LabelInfoHistoryUpdatedAfterQuery extends DefaultDatasetQuery<LabelInfoHistoryRecord, DateTime> {

    public LabelInfoHistoryUpdatedAfterQuery(Dataset<LabelInfoHistoryRecord> dataset) {
        super(dataset, "history/labelinfo/updatedafter", DateTime.class);
    }

    @Override
    protected List<LabelInfoHistoryRecord> getRecords(QueryRestriction<DateTime> queryRestriction, Transaction<?> transaction) throws DatasetException {
        DateTime queryTime = queryRestriction.getSearchKey();
        // no time or the epoch means no restriction
        if (queryTime == null || queryTime.isEqual(0)) {
            // isEqual(0) compares against epoch millisecond 0, so a key at that instant counts as
            // no restriction in any time zone.
            return Collections.unmodifiableList(dataset.queryAll(transaction));
        }
        List<LabelInfoHistoryRecord> labelInfoHistoryRecords = new ArrayList<>();
        for (LabelInfoHistoryRecord labelInfoHistoryRecord : dataset.queryAll(transaction)) {
            // Inclusive bound: with a key of 10:00, a record updated exactly at 10:00 is kept and
            // one at 09:59 is dropped. Records with no update time are dropped on this path.
            if (labelInfoHistoryRecord.getUpdatedAt() != null && (labelInfoHistoryRecord.getUpdatedAt().isAfter(queryTime) || labelInfoHistoryRecord.getUpdatedAt().isEqual(queryTime))) {
                labelInfoHistoryRecords.add(labelInfoHistoryRecord);
            }
        }
        return Collections.unmodifiableList(labelInfoHistoryRecords);
    }
}
