/*
 * Callback run after each licence reload, inside the reload's transaction.
 */
package at.draverel.esl.licensing;

import at.draverel.esl.persistence.dataset.Transaction;

public interface LicenseReloadListener {

    void licenseReloaded(Transaction<?> transaction);

}
