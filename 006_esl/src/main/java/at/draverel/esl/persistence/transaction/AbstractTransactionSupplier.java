/*
 * Keeps the Hibernate SessionFactory that each concrete supplier uses in newTransaction to build
 * its own kind of ORMTransaction.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

import org.hibernate.SessionFactory;

public abstract class AbstractTransactionSupplier<T extends ORMTransaction<?>> implements TransactionSupplier {
    private final SessionFactory sessionFactory;

    public AbstractTransactionSupplier(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * The subclasses' fromTransactionSupplier methods call this on another supplier so they can
     * reuse its factory.
     */
    protected SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    @Override
    public abstract T newTransaction() throws DatasetException;
}
