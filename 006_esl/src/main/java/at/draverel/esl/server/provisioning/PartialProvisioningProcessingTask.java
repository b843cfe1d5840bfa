/*
 * Runs one piece of provisioning work in its own transaction: either a situations update or the
 * removal of one access point, chosen by the id given at construction. The transaction is
 * committed on success. On any exception it is rolled back and the exception is rethrown.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.core.TransactionalESLProcessingTask;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

public class PartialProvisioningProcessingTask extends TransactionalESLProcessingTask {

    private final ProvisioningModule module;

    private final int accessPointId;

    public PartialProvisioningProcessingTask(TransactionSupplier transactionSupplier, ProvisioningModule module) {
        // Uses -1 as the marker for the situations-update mode.
        this(transactionSupplier, module, -1);
    }

    public PartialProvisioningProcessingTask(TransactionSupplier transactionSupplier, ProvisioningModule module, int accessPointId) {
        super(transactionSupplier);
        this.module = module;
        this.accessPointId = accessPointId;
    }

    @Override
    public void run() throws Exception {
        Transaction<?> transaction = getTransactionSupplier().newTransaction();
        try {
            // An id of -1 passed explicitly to the three-argument constructor also selects the
            // situations update rather than a removal.
            if (accessPointId == -1) {
                module.externalExecuteSituationsUpdate(transaction);
            } else {
                module.executeAccessPointRemoval(accessPointId);
            }
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

}
