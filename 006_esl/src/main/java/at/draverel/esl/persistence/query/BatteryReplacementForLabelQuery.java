/*
 * Finds battery replacement records for one label, under "batteryreplacement/label" with a LabelId
 * search key. getQuery and getCountQuery share one from/where text, so the count covers exactly
 * the rows the list returns. Only the select part and the ordering differ.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class BatteryReplacementForLabelQuery extends ORMDatasetQuery<BatteryReplacementRecord, LabelId> {
    private static final String QUERY = "from BatteryReplacementRecord b where b.label = :label";

    public BatteryReplacementForLabelQuery(final ORMDataset<BatteryReplacementRecord> dataset) throws DatasetException {
        super(dataset, "batteryreplacement/label", LabelId.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId label = queryRestriction.getSearchKey();
        // The label is matched by its numeric id from LabelId.getId(), and rows come back in id
        // order. A null search key fails here before any query is built.
        return transaction.createQuery("select b "+ QUERY + " order by b.id").setLong("label", label.getId());
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId label = queryRestriction.getSearchKey();
        // The same id is bound here through setParameter, which lets Hibernate infer the type
        // instead of fixing it as long.
        return transaction.createQuery("select count(b) "+ QUERY).setParameter("label", label.getId());
    }
}
