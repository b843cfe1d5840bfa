/*
 * Fetches, for one label, the newest GET_CONFIG detail of each dataId, ordered by id, and supplies
 * a count query over the same rows.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

public class AllLatestConfigsForLabelQuery extends ORMDatasetQuery<LabelDetail, LabelId> {

	/**
	 * The subquery keeps the highest id per dataId among this label's GET_CONFIG details. Example:
	 * dataId 7 with ids 10 and 15, and dataId 8 with id 12, gives ids 12 and 15. The type is
	 * inlined as the enum name.
	 */
	private static final String QUERY = "from LabelDetail d where d.label = :label and d.type = '"
			+ LabelDetailType.GET_CONFIG.name()
			+ "' and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label and dd.type = '"
			+ LabelDetailType.GET_CONFIG.name() + "' group by dd.dataId)";

	public AllLatestConfigsForLabelQuery(ORMDataset<LabelDetail> dataset) throws DatasetException {
		super(dataset, "labeldetail/config/all/latest/label", LabelId.class);
	}

	@Override
	protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
		LabelId labelId = queryRestriction.getSearchKey();
		// The search key must be non-null, since its id is read. One setLong binds both
		// occurrences of :label.
		return transaction.createQuery("select d " + QUERY + " order by d.id").setLong("label", labelId.getId());
	}

	@Override
	protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
		LabelId labelId = queryRestriction.getSearchKey();
		return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
	}
}
