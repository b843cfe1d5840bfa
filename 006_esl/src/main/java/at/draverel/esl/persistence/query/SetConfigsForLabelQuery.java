/*
 * Finds the stored values of a label's SET_CONFIG tasks, skipping records whose value is null. It
 * supplies a row query and a count query that share one filter, so the count matches the rows
 * returned.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDataRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class SetConfigsForLabelQuery extends ORMDatasetQuery<LabelDataRecord, LabelId> {


    /**
     * Shared from/where clause; each query method puts its own select in front of it.
     */
    private static final String QUERY = "from LabelDataRecord d " +
            "where d.taskRecord.label = :label and d.taskRecord.taskType = 'SET_CONFIG' and d.value is not null";

    public SetConfigsForLabelQuery(ORMDataset<LabelDataRecord> dataset) throws DatasetException {
        super(dataset, "labeldata/setconfig/label", LabelId.class);
    }


    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // Ordering by id keeps row order stable between calls; the count query below leaves it
        // out, since order cannot change a count.
        return transaction.createQuery("select d " + QUERY + " order by d.id")
                .setLong("label", labelId.getId());
    }


    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        // The label is bound by its numeric id, the same way as in getQuery.
        LabelId labelId = queryRestriction.getSearchKey();
        return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
    }
}
