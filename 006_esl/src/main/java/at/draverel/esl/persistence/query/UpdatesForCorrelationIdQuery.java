/*
 * Selects UpdateStatus rows whose task record carries a given correlation id, and counts those
 * same rows. Both query builders validate the search key first, then prefix getBaseQuery() with
 * either a select or a count and bind the key as the named parameter correlationId.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import com.google.common.base.Strings;

import org.hibernate.Query;

public class UpdatesForCorrelationIdQuery extends AbstractUpdateStatusQuery<String> {

    /**
     * The fragment ends in an open "and ", so it is not a complete where clause by itself; the
     * builders below use getBaseQuery() rather than this constant.
     */
    private static final String QUERY = "from UpdateStatus u where " +
            "u.taskRecord.correlationId = :correlationId and ";

    public UpdatesForCorrelationIdQuery(ORMDataset<UpdateStatus> dataset) throws DatasetException {
        super(dataset, "updatestatus/correlationid", QUERY, String.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<String> queryRestriction) throws DatasetException {
        String correlationId = getCorrelationId(queryRestriction.getSearchKey());

        // Ordering by id makes the row order deterministic between calls; the count query leaves
        // it out because order cannot change a count.
        return transaction.createQuery("select u " + getBaseQuery() + " order by u.id")
                .setParameter("correlationId", correlationId);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<String> queryRestriction) throws DatasetException {
        String correlationId = getCorrelationId(queryRestriction.getSearchKey());

        return transaction.createQuery("select count(u) " + getBaseQuery())
                .setParameter("correlationId", correlationId);
    }

    /**
     * Rejects null and empty keys before any query is built; for example a null key throws with
     * the message "null is not a legal correlation id".
     */
    private String getCorrelationId(String correlationId) {
        if (Strings.isNullOrEmpty(correlationId)) {
            throw new IllegalArgumentException(String.format("%s is not a legal correlation id", correlationId));
        }
        return correlationId;
    }

}
