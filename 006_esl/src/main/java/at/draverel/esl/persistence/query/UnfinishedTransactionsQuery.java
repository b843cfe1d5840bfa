/*
 * Finds transaction records that have at least one update status in the unfinished set, reaching
 * transaction IDs through each status's task record. Both queries share one HQL body and take no
 * parameters.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

/** Query for unfinished transactions. */
public class UnfinishedTransactionsQuery extends ORMDatasetQuery<TransactionRecord,Void> {

  /**
   * Status.UNFINISHED_SQL is spliced in verbatim after in, so it must form a valid HQL value list.
   * Grouping by transaction id lists each transaction once in the subquery.
   */
  private static final String QUERY =
      "from TransactionRecord t where t.id in (select u.taskRecord.transaction.id from UpdateStatus u where u.status in " + Status.UNFINISHED_SQL
          + " group by u.taskRecord.transaction.id)";

  /**
   * @param dataset
   *          Dataset (required).
   * @throws DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public UnfinishedTransactionsQuery(ORMDataset<TransactionRecord> dataset) throws DatasetException {
    super(dataset, "transactionrecord/unfinished", Void.class);
  }

  @Override
  protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
    return transaction.createQuery("select t " + QUERY);
  }

  @Override
  protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
    return transaction.createQuery("select count(t) " + QUERY);
  }
}
