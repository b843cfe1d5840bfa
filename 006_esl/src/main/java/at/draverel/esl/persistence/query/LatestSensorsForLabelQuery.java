/*
 * Lists, for the label given as search key, the latest non-null QUERY_SENSOR detail for each data
 * ID, in ascending ID order. SensorsForLabelQuery uses the same outer filter but has no subquery,
 * so it returns every sensor row.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

/** Query's for the latest {@link at.draverel.esl.persistence.record.LabelDetail}'s with type <b>LabelDetailType.QUERY_SENSOR</b> of a
  * label. */
public class LatestSensorsForLabelQuery extends ORMDatasetQuery<LabelDetail,LabelId> {

  /**
   * The subquery repeats the label, type and non-null conditions so the maximum is taken only
   * among rows the outer query could return. Without them, a newer row of another label or type,
   * or one with a null value, could win and drop that data ID entirely.
   */
  private static final String QUERY = "from LabelDetail d where "
      + "d.label = :label and d.type = '" + LabelDetailType.QUERY_SENSOR.name() + "' and d.value is not null "
      + "and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label and dd.type = '" + LabelDetailType.QUERY_SENSOR.name()
      + "' and dd.value is not null group by dd.dataId)";

  /**
   * @param dataset
   *          Dataset (required).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public LatestSensorsForLabelQuery(ORMDataset<LabelDetail> dataset) throws DatasetException {
    super(dataset, "labeldetail/sensor/latest/label", LabelId.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select d " + QUERY + " order by d.id").setLong("label", labelId.getId());
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    // The count uses the same filter without ordering, which gives the total that paging reports.
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
  }

}
