/*
 * Supplies DatabaseCleanupTransaction objects and hands each the whole SessionFactory. With it the
 * transaction can begin follow-up transactions on the current session after every commit.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class DatabaseCleanupTransactionSupplier extends AbstractTransactionSupplier<DatabaseCleanupTransaction<?>> {

	/**
	 * Only AbstractTransactionSupplier instances carry a SessionFactory. Anything else, null
	 * included, triggers IllegalArgumentException.
	 */
	public static DatabaseCleanupTransactionSupplier fromTransactionSupplier(TransactionSupplier transactionSupplier) {
		if (!(transactionSupplier instanceof AbstractTransactionSupplier)) {
			throw new IllegalArgumentException("Transaction supplier must be instance of AbstractTransactionSupplier");
		}
		return new DatabaseCleanupTransactionSupplier(((AbstractTransactionSupplier<?>) transactionSupplier).getSessionFactory());
	}

	public DatabaseCleanupTransactionSupplier(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	public DatabaseCleanupTransaction<?> newTransaction() throws DatasetException {
		try {
			// A HibernateException that the transaction has not already wrapped is converted to
			// DatasetException here.
			return new DatabaseCleanupTransaction<Object>(getSessionFactory());
		} catch (HibernateException exc) {
			throw new DatasetException(exc);
		}
	}

}
