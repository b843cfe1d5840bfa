/*
 * Reads one boolean plugin setting inside a short transaction when the object is built, and keeps
 * it as an unchanging value for later calls.
 */
package at.draverel.esl.custom.jersey.configuration;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;

public class JerseyConfiguration {

    private static final String CONFIGURATION_KEY_ALLOW_ALL_ORIGINS = "pluginJerseyAllowAllOrigins";

    /**
     * This value is used when the setting is absent.
     */
    private static final boolean DEFAULT_ALLOW_ALL_ORIGINS = false;

    private final boolean allowAllOrigins;

    public JerseyConfiguration(Level1Interface eslInterface) throws InitializationException {
        try {
            // The transaction is opened outside the inner try, so if opening it fails there is
            // nothing to roll back and the outer catch handles it.
            Transaction<?> transaction = eslInterface.getTransactionSupplier().newTransaction();
            try {
                allowAllOrigins = eslInterface.getPluginConfiguration().getBoolean(CONFIGURATION_KEY_ALLOW_ALL_ORIGINS,
                        DEFAULT_ALLOW_ALL_ORIGINS, transaction);
                transaction.commit();
            } catch (DatasetException exc) {
                // If rollback itself throws, that exception reaches the outer catch and is the one
                // that gets wrapped.
                transaction.rollback();
                throw new InitializationException(exc);
            }
        } catch (DatasetException exc) {
            throw new InitializationException(exc);
        }
    }

    public boolean isAllowAllOrigins() {
        return allowAllOrigins;
    }
}
