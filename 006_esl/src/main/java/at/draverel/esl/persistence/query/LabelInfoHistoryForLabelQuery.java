/*
 * Fetches the history records of one label by matching the label column against the numeric id
 * inside the LabelId key. The row query sorts by id, and the count query applies the same filter,
 * so the reported total matches the number of rows.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelInfoHistoryForLabelQuery extends ORMDatasetQuery<LabelInfoHistoryRecord, LabelId> {

    private static final String QUERY = "from LabelInfoHistoryRecord l where l.label = :label";

    public LabelInfoHistoryForLabelQuery(ORMDataset<LabelInfoHistoryRecord> dataset) throws DatasetException {
        super(dataset, "history/labelinfo/label", LabelId.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // Ascending id order: rows with ids 12, 4 and 9 for one label come back as 4, 9, 12.
        return transaction.createQuery("select l from LabelInfoHistoryRecord l where l.label = :label order by l.id").setLong("label", labelId.getId());
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // No ordering here, because a count does not depend on it.
        return transaction.createQuery("select count(l) from LabelInfoHistoryRecord l where l.label = :label").setParameter("label", labelId.getId());
    }

}
