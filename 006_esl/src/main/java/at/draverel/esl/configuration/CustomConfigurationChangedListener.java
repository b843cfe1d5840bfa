/*
 * Callback told of a changed plugin configuration key, its new value and transaction.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.dataset.Transaction;

public interface CustomConfigurationChangedListener {

    public void customConfigurationChanged(String key, String newValue, Transaction<?> transaction) throws Exception;

}
