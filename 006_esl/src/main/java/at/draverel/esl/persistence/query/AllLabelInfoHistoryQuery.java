/*
 * Pages through every label info history record ordered by id, using an HQL select plus a matching
 * count query. The restriction is ignored.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class AllLabelInfoHistoryQuery extends ORMDatasetQuery<LabelInfoHistoryRecord, Void> {

	/**
	 * The shared from clause keeps the select and the count over the same rows. Only the select
	 * adds an ordering.
	 */
	private static final String QUERY = "from LabelInfoHistoryRecord lr";

	public AllLabelInfoHistoryQuery(ORMDataset<LabelInfoHistoryRecord> dataset) throws DatasetException {
		super(dataset, "history/labelinfo/all", Void.class);
	}

	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
		return transaction.createQuery("select lr " + QUERY + " order by lr.id");
	}

	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
		return transaction.createQuery("select count(lr) " + QUERY);
	}
}
