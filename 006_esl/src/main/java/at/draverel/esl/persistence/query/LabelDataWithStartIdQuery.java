/*
 * Returns detail rows with a non-null value whose id is strictly greater than a start id, under
 * "labeldetail/startid". The list and the count share one where clause.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelDataWithStartIdQuery extends ORMDatasetQuery<LabelDetail, Long> {
    /**
     * Rows with a null value are skipped but still take up ids. Consecutive results can therefore
     * show gaps in the id sequence.
     */
    private static final String QUERY = "from LabelDetail d where d.id > :id and d.value is not null";

    public LabelDataWithStartIdQuery(final ORMDataset<LabelDetail> queryDataset) throws DatasetException {
        super(queryDataset, "labeldetail/startid", Long.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long startId = queryRestriction.getSearchKey();
        // The comparison is exclusive: start id 100 yields ids 101 and up, in ascending order.
        // setLong unboxes the key, so null throws.
        return transaction.createQuery("select d "+ QUERY + " order by d.id").setLong("id", startId);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long startId = queryRestriction.getSearchKey();
        // The count binds the same start id through setParameter.
        return transaction.createQuery("select count(d) "+ QUERY).setParameter("id", startId);
    }
}
