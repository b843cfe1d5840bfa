/*
 * Builds TaskUpdateTransaction instances that share one session factory, batch size and waiting
 * task cache, so every transaction it supplies reports its committed update statuses to the same
 * cache. The static factory takes the session factory from an existing
 * AbstractTransactionSupplier.
 */
package at.draverel.esl.persistence.transaction;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.server.WaitingTaskCache;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class TaskUpdateTransactionSupplier extends AbstractTransactionSupplier<TaskUpdateTransaction<?>> {

	private final int updateBatchSize;
	private final WaitingTaskCache waitingTaskCache;

	/**
	 * Uses the session factory of the given supplier. Other supplier types give
	 * IllegalArgumentException.
	 */
	public static TaskUpdateTransactionSupplier fromTransactionSupplier(TransactionSupplier transactionSupplier, int updateBatchSize,
			WaitingTaskCache waitingTaskCache) {
		// The cast below needs this check. A null supplier also fails instanceof and gets the same
		// exception.
		if (!(transactionSupplier instanceof AbstractTransactionSupplier)) {
			throw new IllegalArgumentException("Transaction supplier must be instance of AbstractTransactionSupplier");
		}
		return new TaskUpdateTransactionSupplier(
			((AbstractTransactionSupplier<?>) transactionSupplier).getSessionFactory(),
			updateBatchSize, waitingTaskCache);
	}

	public TaskUpdateTransactionSupplier(SessionFactory sessionFactory, int updateBatchSize, WaitingTaskCache waitingTaskCache) {
		super(sessionFactory);
		this.updateBatchSize = updateBatchSize;
		this.waitingTaskCache = waitingTaskCache;
	}

	@Override
	public TaskUpdateTransaction<?> newTransaction() throws DatasetException {
		// A HibernateException thrown while the transaction is built is wrapped, so callers only
		// have to handle DatasetException.
		try {
			return new TaskUpdateTransaction<Object>(getSessionFactory(), updateBatchSize, waitingTaskCache);
		} catch (HibernateException exc) {
			throw new DatasetException(exc);
		}
	}

}
