/*
 * Returns battery replacement records whose id is strictly greater than a start id, under
 * "batteryreplacement/startid". The list and the count share one where clause, so they agree on
 * which rows match.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class BatteryReplacementWithStartIdQuery extends ORMDatasetQuery<BatteryReplacementRecord, Long>  {
    private static final String QUERY = "from BatteryReplacementRecord b where b.id > :id";

    public BatteryReplacementWithStartIdQuery(final ORMDataset<BatteryReplacementRecord> dataset) throws DatasetException {
        super(dataset, "batteryreplacement/startid", Long.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long startId = queryRestriction.getSearchKey();
        // The comparison is exclusive: a start id of 10 yields ids 11 and up, in ascending order.
        // A caller can therefore continue from the largest id it already holds. setLong unboxes
        // the Long, so a null key throws.
        return transaction.createQuery("select b "+ QUERY + " order by b.id").setLong("id", startId);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long startId = queryRestriction.getSearchKey();
        // The count binds the same start id through setParameter over the identical where clause.
        return transaction.createQuery("select count(b) " + QUERY).setParameter("id", startId);
    }
}
