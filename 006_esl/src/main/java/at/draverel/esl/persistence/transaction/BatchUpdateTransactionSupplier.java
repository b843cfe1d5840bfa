/*
 * Supplies BatchUpdateORMTransaction objects that all share one batch size. They are built from a
 * SessionFactory directly or from another supplier's factory.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class BatchUpdateTransactionSupplier extends AbstractTransactionSupplier<BatchUpdateORMTransaction<?>> {

	/**
	 * The number of writes per commit, passed unchanged to every transaction created.
	 */
	private final int updateBatchSize;

	/**
	 * Rejects suppliers that are not AbstractTransactionSupplier, null included, with
	 * IllegalArgumentException. Otherwise it pairs their SessionFactory with the given batch size.
	 */
	public static BatchUpdateTransactionSupplier fromTransactionSupplier(TransactionSupplier transactionSupplier, int updateBatchSize) {
		if (!(transactionSupplier instanceof AbstractTransactionSupplier)) {
			throw new IllegalArgumentException("Transaction supplier must be instance of AbstractTransactionSupplier");
		}
		return new BatchUpdateTransactionSupplier(
			((AbstractTransactionSupplier<?>) transactionSupplier).getSessionFactory(),
			updateBatchSize);
	}

	public BatchUpdateTransactionSupplier(SessionFactory sessionFactory, int updateBatchSize) {
		super(sessionFactory);
		this.updateBatchSize = updateBatchSize;
	}

	@Override
	public BatchUpdateORMTransaction<?> newTransaction() throws DatasetException {
		try {
			// Hibernate errors from getting the current session are wrapped in DatasetException.
			return new BatchUpdateORMTransaction<Object>(getSessionFactory(), updateBatchSize);
		} catch (HibernateException exc) {
			throw new DatasetException(exc);
		}
	}

}
