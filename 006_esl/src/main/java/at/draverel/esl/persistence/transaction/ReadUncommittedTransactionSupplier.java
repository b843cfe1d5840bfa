/*
 * Supplies ReadUncommittedORMTransaction objects on the SessionFactory's current session. The
 * factory is passed in directly or taken from another supplier.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class ReadUncommittedTransactionSupplier extends AbstractTransactionSupplier<ReadUncommittedORMTransaction<?>> {

	/**
	 * Any supplier outside the AbstractTransactionSupplier hierarchy, null included, raises
	 * IllegalArgumentException, because only that class exposes getSessionFactory.
	 */
	public static ReadUncommittedTransactionSupplier fromTransactionSupplier(TransactionSupplier transactionSupplier) {
		if (!(transactionSupplier instanceof AbstractTransactionSupplier)) {
			throw new IllegalArgumentException("Transaction supplier must be instance of AbstractTransactionSupplier");
		}
		return new ReadUncommittedTransactionSupplier(((AbstractTransactionSupplier<?>) transactionSupplier).getSessionFactory());
	}

	public ReadUncommittedTransactionSupplier(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	public ReadUncommittedORMTransaction<?> newTransaction() throws DatasetException {
		try {
			// A HibernateException from getting the current session is wrapped. A DatasetException
			// from the constructor passes through unchanged.
			return new ReadUncommittedORMTransaction<Object>(getSessionFactory().getCurrentSession());
		} catch (HibernateException exc) {
			throw new DatasetException(exc);
		}
	}

}
