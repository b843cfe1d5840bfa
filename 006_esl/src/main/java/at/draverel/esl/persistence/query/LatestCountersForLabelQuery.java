/*
 * Returns the most recent non-null QUERY_COUNTER detail per data ID of a single label. Both HQL
 * statements share one body. A single setLong binds both :label occurrences, in the outer query
 * and in the max-per-dataId subquery, and only the record query adds ordering.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

/** Query's for the latest {@link at.draverel.esl.persistence.record.LabelDetail}'s with type <b>LabelDetailType.QUERY_COUNTER</b> of a
  * label. */
public class LatestCountersForLabelQuery extends ORMDatasetQuery<LabelDetail,LabelId> {

  /**
   * The type is embedded as the enum constant's name, so it must match how the type column is
   * stored. Grouping by dataId inside one label means rows of other labels never compete for the
   * maximum.
   */
  private static final String QUERY = "from LabelDetail d where "
      + "d.label = :label and d.type = '" + LabelDetailType.QUERY_COUNTER.name() + "' and d.value is not null "
      + "and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label and dd.type = '" + LabelDetailType.QUERY_COUNTER.name()
      + "' and dd.value is not null group by dd.dataId)";

  /**
   * @param dataset
   *          Dataset (required).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public LatestCountersForLabelQuery(ORMDataset<LabelDetail> dataset) throws DatasetException {
    super(dataset, "labeldetail/counter/latest/label", LabelId.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    // Ordering by id keeps page boundaries stable when ORMDatasetQuery skips page times
    // recordsPerPage rows. For example, page 2 with 10 records per page starts at row 20.
    return transaction.createQuery("select d " + QUERY + " order by d.id").setLong("label", labelId.getId());
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
    LabelId labelId = queryRestriction.getSearchKey();
    return transaction.createQuery("select count(d) " + QUERY).setLong("label", labelId.getId());
  }

}
