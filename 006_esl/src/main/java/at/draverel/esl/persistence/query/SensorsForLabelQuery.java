/*
 * Returns every non-null QUERY_SENSOR detail recorded for one label, lowest ID first, without
 * reducing to the latest entry per data ID. The numeric id of the search key binds :label in both
 * the list query and the count query that ORMDatasetQuery uses for paging totals.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

/** Query's for all {@link at.draverel.esl.persistence.record.LabelDetail}'s with type <b>LabelDetailType.QUERY_SENSOR</b> of a label. */
public class SensorsForLabelQuery extends ORMDatasetQuery<LabelDetail,LabelId> {

  /**
   * With no per-dataId subquery, two readings for the same data ID both appear. Only rows with a
   * null value are dropped.
   */
  private static final String QUERY = "from LabelDetail d where "
      + "d.label = :label and d.type = '" + LabelDetailType.QUERY_SENSOR.name() + "' and d.value is not null";

  /**
   * Ctor.
   *
   * @param dataset
   *          Dataset (required).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public SensorsForLabelQuery(ORMDataset<LabelDetail> dataset) throws DatasetException {
    super(dataset, "labeldetail/sensor/label", LabelId.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    // The order clause goes only on the list query, so paged slices come back in a fixed order.
    return transaction.createQuery("select d " + QUERY + " order by d.id").setLong("label", labelId.getId());
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
  }
}
