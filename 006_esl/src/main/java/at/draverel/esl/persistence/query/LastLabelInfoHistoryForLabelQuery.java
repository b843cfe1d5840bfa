/*
 * Selects, with native SQL, the history row with the highest ID for each label serial, so each
 * serial contributes one row. getQuery maps those rows to the history record class, while
 * getCountQuery counts the same joined rows to give the paging total.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/** Query that fetches the latest {@link LabelInfoHistoryRecord} for each label. */
public class LastLabelInfoHistoryForLabelQuery extends ORMDatasetQuery<LabelInfoHistoryRecord,Void> {

  /**
   * Example: serial A with rows 3 and 7 and serial B with row 5 yield rows 7 and 5. Each method
   * prepends its own select clause, so the string starts at FROM.
   */
  private static final String QUERY =
      "FROM ESL_LABEL_INFO_HISTORY v1 " +
          "INNER JOIN "
          + "(select MAX(ESL_LABEL_INFO_HISTORY.ID) as b1 from ESL_LABEL_INFO_HISTORY GROUP BY ESL_LABEL_INFO_HISTORY.LABEL_SERIAL)" + " t1 " +
          "ON v1.ID = t1.b1";

  /**
   * @param dataset
   *          Dataset (required).
   */
  public LastLabelInfoHistoryForLabelQuery(ORMDataset<LabelInfoHistoryRecord> dataset) throws DatasetException {
    super(dataset, "history/labelinfo/last/label", Void.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
    return transaction.createSQLQuery("select * " + QUERY, LabelInfoHistoryRecord.class);
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
    return transaction.createSQLQuery("select count(*) " + QUERY);
  }
}
