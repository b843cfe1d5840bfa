/*
 * Reads the database's identifying UUID once at construction, inserts a new one if the table is
 * empty, and afterwards serves it from memory. Reading and inserting each use their own
 * transaction on the session factory's current session, and any failure is rolled back and wrapped
 * in a DatasetException.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.DatabaseIdentifier;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.SessionFactory;

public class DatabaseIdentifierDataset {
	
	private final SessionFactory sessionFactory;
	private final DatabaseIdentifier databaseIdentifier;
	
	public DatabaseIdentifierDataset(SessionFactory sessionFactory, UUID initialDatabaseId) throws DatasetException {
		this.sessionFactory = sessionFactory;
		this.databaseIdentifier = initializeIdentifier(initialDatabaseId);
	}
	
	private DatabaseIdentifier initializeIdentifier(UUID initialDatabaseId) throws DatasetException {
		ORMTransaction<?> transaction = newTransaction();
		DatabaseIdentifier identifier;
		try {
			Query query = transaction.createQuery("from DatabaseIdentifier");
			identifier = transaction.querySingleRow(query, DatabaseIdentifier.class);
			transaction.commit();
		} catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
		// Only an empty table leads to an insert; the given UUID is used when it is not null,
		// otherwise a random one, so the first start can seed a known identifier.
		if (identifier == null) {
			ORMTransaction<?> insertTransaction = newTransaction();
			try {
				identifier = new DatabaseIdentifier(initialDatabaseId != null ? initialDatabaseId : UUID.randomUUID());
				insertTransaction.getSession().save(identifier);
				insertTransaction.commit();
			} catch (Exception exc) {
				insertTransaction.rollback();
				throw new DatasetException(exc);
			}
		}
		return identifier;
	}
	
	private ORMTransaction<?> newTransaction() throws DatasetException {
		return new ORMTransaction<>(sessionFactory.getCurrentSession());
	}
	
	/**
	 * Answers from the value loaded in the constructor, without another database query.
	 */
	public UUID getDatabaseIdentifier() {
		return databaseIdentifier.getDatabaseId();
	}

}
