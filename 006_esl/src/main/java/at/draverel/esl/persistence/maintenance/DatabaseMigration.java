/*
 * Copies the records of each entity mapped by the destination session factory from a source
 * database into the destination database. Entity types in a fixed ignore set are skipped.
 * Subclasses supply hooks that disable the destination's constraints before the copy and enable
 * them again afterwards. Each entity is copied in its own sessions and committed in batches. A
 * failure while copying one entity is logged, and migration then moves on to the next entity. The
 * source session factory is closed once the copy loop ends, whether or not it succeeded.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.configuration.ConfigurationStorage;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.metadata.ClassMetadata;

/**
 * This class is used for migrating a database from one database schema to another. Therefore one <tt>SessionFactory</tt> points
 * to the old database and the other to the new.
 */
public abstract class DatabaseMigration {
	static ESLLogger logger = ESLLogger.getLogger(DatabaseMigration.class);

	/**
	 * Number of elements which should be cached in a session before they get committed to the database.
	 */
	private static final int BATCH_SIZE = 10000;

	/**
	 * Entities which are skipped during migration.
	 */
	private static final Set<String> ENTITIES_TO_BE_IGNORED = Sets.newHashSet(UpdateStatus.class.getName(), TaskRecord.class.getName(),
			LabelDetail.class.getName(), UpdateImage.class.getName(), TransactionRecord.class.getName(), LabelPageContent.class.getName());

	private final SessionFactory destinationSessionFactory;

	private final SessionFactory sourceSessionFactory;

	public DatabaseMigration(final SessionFactory destinationSessionFactory, final SessionFactory sourceSessionFactory) throws InitializationException {
		this.destinationSessionFactory = destinationSessionFactory;
		this.sourceSessionFactory = sourceSessionFactory;
	}

	/**
	 * Which entities are copied is decided by the destination's mappings, so an entity mapped only
	 * in the source is never read.
	 */
	public void migrate(final ConfigurationStorage configurationStorage) throws HibernateException, SQLException {

		logger.info("Running database migration");
		ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger);
		timeLogger.start();
		Map<String, ClassMetadata> entityInfos = destinationSessionFactory.getAllClassMetadata();
		try {
			// If this call throws, neither the copy loop nor enableConstraints runs, but the
			// finally block still closes the source factory.
			disableConstraints(destinationSessionFactory);

			for (Map.Entry<String, ClassMetadata> entityInfo : entityInfos.entrySet()) {
				migrateEntity(entityInfo.getKey());
			}

			enableConstraints(destinationSessionFactory);
		} finally {
			// Closing the source factory here releases the old database even when disabling or
			// enabling constraints fails.
			sourceSessionFactory.close();
		}
		cleanupArchiveHeader(configurationStorage);
		timeLogger.logTimeInfo("Finished database migration");
	}

	private void cleanupArchiveHeader(final ConfigurationStorage configurationStorage) {
	}

	/**
	 * Reads all records of one entity in a source transaction and saves them through a destination
	 * session. The destination session is replaced every BATCH_SIZE records so it does not hold
	 * every saved object.
	 */
	private void migrateEntity(final String entityName) {
		if (ENTITIES_TO_BE_IGNORED.contains(entityName))
			return;
		logger.debug("Migrating %s entities", entityName);
		Session sourceSession = sourceSessionFactory.openSession();
		Session destinationSession = destinationSessionFactory.openSession();
		System.out.println(entityName);
		try {
			destinationSession.beginTransaction();
			sourceSession.beginTransaction();

			Criteria criteria = sourceSession.createCriteria(entityName);
			// Collapses the duplicate root rows that joined associations can return, so each
			// record is saved only once.
			criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			List<Object> list = criteria.list();
			int rowCount = 0;
			for (Object record : list) {
				rowCount++;
				try {
					// The record is detached from the source session before saving, so it is no
					// longer tracked there while the destination session saves it.
					sourceSession.evict(record);
					destinationSession.save(record);
				} catch (ClassCastException exc) {
					// Save the record in a separate session.
					Session session = destinationSessionFactory.openSession();
					try {
						session.beginTransaction();
						session.save(record);
						session.getTransaction().commit();
					} finally {
						if (session.getTransaction().isActive()) {
							session.getTransaction().rollback();
						}
						session.close();
					}
				}

				// Commit and reopen the session every 10000 elements
				if (rowCount % BATCH_SIZE == 0) {
					destinationSession.getTransaction().commit();
					destinationSession.close();
					destinationSession = destinationSessionFactory.openSession();
					destinationSession.beginTransaction();

				}
			}

			// The source transaction was only used for reading, so it is rolled back instead of
			// committed.
			sourceSession.getTransaction().rollback();
			sourceSession.close();
			destinationSession.getTransaction().commit();
		} catch (Exception exc) {
			logger.warn("Could not migrate %s: %s", entityName, exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);

			if (sourceSession.isOpen() && sourceSession.getTransaction().isActive()) {
				sourceSession.getTransaction().rollback();
			}

			if (destinationSession.getTransaction().isActive()) {
				destinationSession.getTransaction().rollback();
			}
		} finally {
			// Closes the sessions only if they are still open, since the success path has already
			// closed the source session.
			if (sourceSession.isOpen()) {
				sourceSession.close();
			}
			if (destinationSession.isOpen()) {
				destinationSession.close();
			}
		}
	}

	/**
	 * Called on the destination factory before any entity is copied, so records can be inserted
	 * regardless of foreign-key order.
	 */
	protected abstract void disableConstraints(SessionFactory sessionFactory) throws HibernateException, SQLException;

	protected abstract void enableConstraints(SessionFactory sessionFactory) throws HibernateException, SQLException;
}
