/*
 * Base class for processing tasks that need a TransactionSupplier; it stores the supplier given at
 * construction and returns it through getTransactionSupplier.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.dataset.TransactionSupplier;

public abstract class TransactionalESLProcessingTask implements ESLProcessingTask{

    private final TransactionSupplier transactionSupplier;

    public TransactionalESLProcessingTask(TransactionSupplier transactionSupplier){
        this.transactionSupplier = transactionSupplier;
    }

    public TransactionSupplier getTransactionSupplier(){
        return transactionSupplier;
    }

}
