/*
 * Logs each added, changed or removed update at info level, but only while enabled.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.log.ESLLogger;

public class UpdateStatusLogger implements UpdateStatusListener {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusLogger.class);

    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Declares no DatasetException, which the listener interface permits; the update's toString
     * supplies the logged text.
     */
    public void updateStatusAdded(Update update, Transaction<?> transaction) {
        if (enabled) {
            logger.info("Update status added: %s", update.toString());
        }
    }

    public void updateStatusChanged(Update update, Transaction<?> transaction) {
        if (enabled) {
            logger.info("Update status changed: %s", update.toString());
        }
    }

    public void updateStatusRemoved(Update update, Transaction<?> transaction) {
        if (enabled) {
            logger.info("Update status removed: %s", update.toString());
        }
    }

}
