/*
 * Supplies AutoCommitORMTransaction objects bound to the current session of a Hibernate
 * SessionFactory. The factory is either passed in or taken from another supplier.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class AutoCommitTransactionSupplier extends AbstractTransactionSupplier<AutoCommitORMTransaction<?>> {

    /**
     * Only AbstractTransactionSupplier instances expose a SessionFactory. Any other supplier, null
     * included since instanceof is false for null, raises IllegalArgumentException.
     */
    public static AutoCommitTransactionSupplier fromTransactionSupplier(TransactionSupplier transactionSupplier) {
        if (!(transactionSupplier instanceof AbstractTransactionSupplier)) {
            throw new IllegalArgumentException("Transaction supplier must be instance of AbstractTransactionSupplier");
        }
        return new AutoCommitTransactionSupplier(((AbstractTransactionSupplier<?>) transactionSupplier).getSessionFactory());
    }

    public AutoCommitTransactionSupplier(SessionFactory sessionFactory) {
        super(sessionFactory);
    }

    @Override
    public AutoCommitORMTransaction<?> newTransaction() throws DatasetException {
        try {
            // A HibernateException from getCurrentSession is wrapped in DatasetException.
            return new AutoCommitORMTransaction<Object>(getSessionFactory().getCurrentSession());
        } catch (HibernateException exc) {
            throw new DatasetException(exc);
        }
    }

}
