/*
 * Supplies plain ORMTransaction objects that begin a transaction on the SessionFactory's current
 * session. Committing is left entirely to the caller.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class DefaultTransactionSupplier extends AbstractTransactionSupplier<ORMTransaction<?>> {

	public DefaultTransactionSupplier(SessionFactory sessionFactory) {
        super(sessionFactory);
    }

    @Override
    public ORMTransaction<?> newTransaction() throws DatasetException {
        try {
            // Failures getting the current session become DatasetException. beginTransaction
            // errors are already wrapped by ORMTransaction.
            return new ORMTransaction<Object>(getSessionFactory().getCurrentSession());
        } catch (HibernateException exc) {
            throw new DatasetException(exc);
        }
    }

}
