/*
 * Runs one fixed native SQL statement in a fresh session and its own transaction. Any failure is
 * logged at info level and rolled back rather than thrown, so the caller sees no exception, for
 * example when the table or constraint is already gone.
 */
package at.draverel.esl.persistence.maintenance.migration;

import at.draverel.toolkit.log.ESLLogger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.util.JDBCExceptionReporter;

public class SimpleDatabaseMigrationTask implements DatabaseMigrationTask {

	static ESLLogger logger = ESLLogger.getLogger(SimpleDatabaseMigrationTask.class);
	private final String query;

	public SimpleDatabaseMigrationTask(String query) {
		this.query = query;
	}

	@Override
	public void makeMigration(final SessionFactory sessionFactory) {

		Session session = sessionFactory.openSession();
		Transaction transaction = null;
		// While debug is off, Hibernate's JDBC exception reporter is muted, so a failing statement
		// produces no error output there. The saved level is restored in finally.
		Logger jdbcLogger = Logger.getLogger(JDBCExceptionReporter.class);
		Level level = jdbcLogger.getLevel();
		if (!logger.isDebugEnabled()) {
			jdbcLogger.setLevel(Level.OFF);
		}
		try {
			SQLQuery sqlQuery = session.createSQLQuery(query);

			logger.debug("Executing migration query: %s", query);

			transaction = session.beginTransaction();
			sqlQuery.executeUpdate();
			transaction.commit();
		} catch (Exception exc) {
			logger.info("Could not execute migration query: %s", exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			// The transaction is still null if the failure came before beginTransaction, for
			// example from createSQLQuery.
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (HibernateException ignore) {
				}
			}
		} finally {
			// The level is restored under the same condition that changed it, and the session is
			// always closed.
			if (!logger.isDebugEnabled()) {
				jdbcLogger.setLevel(level);
			}
			session.close();
		}
	}
}
