/*
 * Finds label event records whose eventId equals the given string key, using HQL through the ORM
 * transaction. getQuery supplies the rows and getCountQuery the matching total, so both must keep
 * the same where clause and bound parameter.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelEventRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelEventForLabelIdQuery extends ORMDatasetQuery<LabelEventRecord, String> {

    private static final String QUERY = "from LabelEventRecord l where l.eventId = :eventId";

    public LabelEventForLabelIdQuery(ORMDataset<LabelEventRecord> dataset) throws DatasetException {
        super(dataset, "labelevent/id", String.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<String> queryRestriction) throws DatasetException {
        String eventId = queryRestriction.getSearchKey();
        // The key is bound as a named parameter rather than concatenated into the query text.
        return transaction.createQuery("select l from LabelEventRecord l where l.eventId = :eventId").setString("eventId", eventId);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<String> queryRestriction) throws DatasetException {
        String eventId = queryRestriction.getSearchKey();
        // Counts with the identical filter, so the total agrees with the rows returned by
        // getQuery.
        return transaction.createQuery("select count(l) from LabelEventRecord l where l.eventId = :eventId").setParameter("eventId", eventId);
    }

}
