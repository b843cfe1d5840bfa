/*
 * Returns the detail rows with a non-null value that belong to one task, identified by a UUID,
 * under "labeldetail/task". The list and the count share one where clause.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import java.util.UUID;

import org.hibernate.Query;

public class LabelDataForTaskQuery extends ORMDatasetQuery<LabelDetail, UUID> {
    /**
     * Rows are selected by task id alone, so details of several labels can appear in one result.
     */
    private static final String QUERY = "from LabelDetail d where d.taskId = :taskId and d.value is not null";

    public LabelDataForTaskQuery(final ORMDataset<LabelDetail> queryDataset) throws DatasetException {
        super(queryDataset, "labeldetail/task", UUID.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException {
        UUID taskId = queryRestriction.getSearchKey();
        // The UUID is bound through setParameter, leaving its mapping to Hibernate. Rows come back
        // in ascending id order.
        return transaction.createQuery("select d "+ QUERY + " order by d.id").setParameter("taskId", taskId);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<UUID> queryRestriction) throws DatasetException {
        UUID taskId = queryRestriction.getSearchKey();
        // The count binds the same UUID over the identical where clause.
        return transaction.createQuery("select count(d) "+ QUERY).setParameter("taskId", taskId);
    }
}
