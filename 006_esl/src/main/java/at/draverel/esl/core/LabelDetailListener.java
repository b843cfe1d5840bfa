/*
 * Callback that receives a collection of label details together with their update and the current
 * transaction.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.update.Update;

import java.util.Collection;

public interface LabelDetailListener {

    public void newLabelDetail(Update update, Collection<LabelDetail> labelDetails, Transaction<?> transaction);

}
