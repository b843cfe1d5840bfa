/*
 * Records every update passed to the added and changed callbacks, in call order, so the same
 * update can appear more than once. Removals are ignored. The list is returned as is and is never
 * cleared here.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.update.Update;

import java.util.ArrayList;
import java.util.List;

public class WaitingTaskUpdateStatusCache implements UpdateStatusListener {

    private final List<Update> updates = new ArrayList<Update>();

    @Override
    public void updateStatusAdded(final Update update, final Transaction<?> transaction) {
        updates.add(update);
    }

    @Override
    public void updateStatusChanged(final Update update, final Transaction<?> transaction) {
        updates.add(update);
    }

    @Override
    public void updateStatusRemoved(final Update update, final Transaction<?> transaction) {
        // Nothing to do
    }

    public List<Update> getUpdates() {
        return updates;
    }

}
