/*
 * Callback for updates being added, changed or removed, each with the current transaction; only
 * addition and change may throw DatasetException.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.update.Update;

public interface UpdateStatusListener {

    public void updateStatusAdded(Update update, Transaction<?> transaction) throws DatasetException;

    public void updateStatusChanged(Update update, Transaction<?> transaction) throws DatasetException;

    public void updateStatusRemoved(Update update, Transaction<?> transaction);

}
