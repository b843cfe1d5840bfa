/*
 * Callback told of a changed plain configuration key, its new value and transaction.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.dataset.Transaction;

public interface ConfigurationChangedListener {

    public void configurationChanged(String key, String newValue, Transaction<?> transaction) throws Exception;

}
