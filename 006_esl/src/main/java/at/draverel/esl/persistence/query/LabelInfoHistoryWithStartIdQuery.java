/*
 * Pages through label history by id. It returns every history record whose id is strictly greater
 * than the given start id, in ascending id order, and counts the same set. A caller can pass the
 * last id it has seen to receive only newer rows.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelInfoHistoryWithStartIdQuery extends ORMDatasetQuery<LabelInfoHistoryRecord, Long> {

    private static final String QUERY = "from LabelInfoHistoryRecord l where l.id > :id";

    public LabelInfoHistoryWithStartIdQuery(ORMDataset<LabelInfoHistoryRecord> dataset) throws DatasetException {
        super(dataset, "history/labelinfo/startid", Long.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long id = queryRestriction.getSearchKey();
        // Strict greater-than: a start id of 100 returns ids above 100 but never 100 itself. The
        // Long key is unboxed for setLong, so it must not be null.
        return transaction.createQuery("select l from LabelInfoHistoryRecord l where l.id > :id order by l.id").setLong("id", id);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long id = queryRestriction.getSearchKey();
        return transaction.createQuery("select count(l) from LabelInfoHistoryRecord l where l.id > :id").setParameter("id", id);
    }

}
