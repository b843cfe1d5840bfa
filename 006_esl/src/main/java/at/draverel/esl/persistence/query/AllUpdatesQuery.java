/*
 * Lists UpdateStatus records under the query URL "updatestatus/all", taking no search key (Void).
 * Both statements are built by putting a select clause in front of the base query text kept by the
 * parent class, so the list and the count read the same rows.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class AllUpdatesQuery extends AbstractUpdateStatusQuery<Void> {
    private static final String QUERY = "from UpdateStatus u where ";

    public AllUpdatesQuery(final ORMDataset<UpdateStatus> dataset) throws DatasetException {
        super(dataset, "updatestatus/all", QUERY, Void.class);
    }

    @Override
    public Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
        // The restriction is not read. Ordering by id gives the rows a fixed order across calls.
        return transaction.createQuery("select u "+ getBaseQuery() + " order by u.id");
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
        // The count uses the same base text without the order clause, since ordering cannot change
        // a count.
        return transaction.createQuery("select count(u) " + getBaseQuery());
    }
}
