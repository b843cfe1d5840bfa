/*
 * Collects every label info record whose wakeup time is null by scanning the whole dataset in
 * memory. The inherited query machinery calls getRecords with a transaction and publishes the
 * result under the fixed URL.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Query for labels without last seen time. */
public class LabelsWithoutLastSeenTimeQuery extends DefaultDatasetQuery<LabelInfo,Void> {

  /**
   * @param dataset
   *          Dataset (required).
   */
  public LabelsWithoutLastSeenTimeQuery(Dataset<LabelInfo> dataset) {
    super(dataset, "labelinfo/unseen", Void.class);
  }

  @Override
  protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    List<LabelInfo> labels = new ArrayList<>();
    for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
      if (labelInfo.getWakeupTime() == null) {
        labels.add(labelInfo);
      }
    }
    // The restriction carries no key and is ignored here, and the list is read-only, so callers
    // cannot add to it.
    return Collections.unmodifiableList(labels);
  }
}
