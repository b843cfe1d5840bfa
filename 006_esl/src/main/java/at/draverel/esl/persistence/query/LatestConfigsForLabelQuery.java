/*
 * Fetches, for one label, the newest non-null GET_CONFIG detail of each data ID, ordered by ID.
 * The numeric id of the LabelId search key binds the :label parameter. getQuery prepends select d
 * and an order clause, getCountQuery prepends select count(d), and ORMDatasetQuery pages the first
 * query using the second's total.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

/** Query's for the latest {@link at.draverel.esl.persistence.record.LabelDetail}'s with type <b>LabelDetailType.GET_CONFIG</b> of a label. */
public class LatestConfigsForLabelQuery extends ORMDatasetQuery<LabelDetail,LabelId> {

  /**
   * Null values are filtered in the subquery too, so a later null entry never hides an earlier
   * value. For example, dataId X with ids 4 (value set) and 9 (null) yields id 4.
   */
  private static final String QUERY = "from LabelDetail d where "
      + "d.label = :label and d.type = '" + LabelDetailType.GET_CONFIG.name() + "' and d.value is not null "
      + "and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label and dd.type = '" + LabelDetailType.GET_CONFIG.name()
      + "' and dd.value is not null group by dd.dataId)";

  /**
   * @param dataset
   *          Dataset (required).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public LatestConfigsForLabelQuery(ORMDataset<LabelDetail> dataset) throws DatasetException {
    super(dataset, "labeldetail/config/latest/label", LabelId.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    // The restriction must carry a LabelId, because a null key throws NullPointerException on
    // getId.
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select d " + QUERY + " order by d.id").setLong("label", labelId.getId());
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
  }

}
