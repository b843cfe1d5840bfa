/*
 * Looks up the status info of one transaction identified by a Long search key, returning at most
 * one record.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.TransactionStatusInfo;

import java.util.Collections;
import java.util.List;

public class TransactionStatusQuery extends ListDatasetQuery<TransactionStatusInfo,Long> {

  private final UpdateStatusDataset updateStatusDataset;

  public TransactionStatusQuery(UpdateStatusDataset updateStatusDataset) {
    super("transaction/status", TransactionStatusInfo.class, Long.class, true);
    this.updateStatusDataset = updateStatusDataset;
  }

  @Override
  protected List<TransactionStatusInfo> getRecords(Long searchKey, Transaction<?> transaction) throws DatasetException {
    // Key 0 returns an empty status info without touching the dataset. The comparison unboxes the
    // key, so a null key throws NullPointerException.
    if (searchKey == 0) {
      return Collections.singletonList(TransactionStatusInfo.createEmptyTransactionInfo());
    }

    TransactionStatusInfo transactionStatus = updateStatusDataset.queryTransactionStatus(searchKey, transaction);
    if (transactionStatus != null) {
      return Collections.singletonList(transactionStatus);
    }
    // An unknown transaction yields an empty list instead of null.
    return Collections.emptyList();
  }
}
