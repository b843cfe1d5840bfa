package at.draverel.esl.persistence.maintenance;

import at.draverel.toolkit.InitializationException;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;
import org.hibernate.metadata.ClassMetadata;

/**
 * This factory generates a <tt>DatabaseMigration</tt> instance which migrates from an old database to the current.
 */
public class DatabaseMigrationFactory {

	/**
	 * Compared exactly with DatabaseMetaData.getDriverName() of each side.
	 */
	private static final String DERBY_NAME = "Apache Derby Embedded JDBC Driver";

	private static final String POSTGRES_NAME = "PostgreSQL Native Driver";

	/**
	 * The name the PostgreSQL driver gives itself since version 9.4.1212.
	 */
	private static final String POSTGRES_JDBC_NAME = "PostgreSQL JDBC Driver";

	/**
	 * Create a <tt>DatabaseMigration</tt> which migrates from an old database to the current database specified via <tt>currentSessionFactory</tt>.
	 *
	 * @param currentSessionFactory
	 *            <tt>SessionFactory</tt> which points to the current database schema.
	 * @param sourceDatabaseConfiguration
	 *            <tt>File</tt> containing the source database configuration.
	 * @return <tt>DatabaseMigration</tt> for executing the database migration, or <tt>null</tt> if the combination of
	 *         database drivers is not supported.
	 * @throws InitializationException
	 *             Failed to create the <tt>DatabaseMigration</tt> object.
	 */
	public DatabaseMigration generateMigration(final SessionFactory currentSessionFactory, final File sourceDatabaseConfiguration) throws
			InitializationException {
		// The source factory is built with the same entity classes as the current one, so both map
		// the same entities. Only a Derby source with a PostgreSQL destination is supported; any
		// other pair returns null.
		try {
			Map<String, ClassMetadata> entityInfos = currentSessionFactory.getAllClassMetadata();

			SessionFactory sourceSessionFactory = initSessionFactory(sourceDatabaseConfiguration, entityInfos.keySet());

			String sourceDriverName = getDatabaseDriverName(sourceSessionFactory);
			String destinationDriverName = getDatabaseDriverName(currentSessionFactory);

			// A null driver name on either side falls through to returning null.
			if (sourceDriverName != null && sourceDriverName.equals(DERBY_NAME) && destinationDriverName != null
					&& (destinationDriverName.equals(POSTGRES_NAME) || destinationDriverName.equals(POSTGRES_JDBC_NAME))) {
				return new PostgreSQLMigration(currentSessionFactory, sourceSessionFactory);
			}
		} catch (SQLException exc) {
			throw new InitializationException(exc);
		}
		return null;
	}

	/**
	 * Any Throwable, including a missing entity class from Class.forName, is rethrown as
	 * HibernateException.
	 */
	private SessionFactory initSessionFactory(final File configFile, final Set<String> entityClasses) throws HibernateException {

		try {
			Configuration configuration = new Configuration();
			configuration.configure(configFile);

			for (String className : entityClasses) {
				configuration.addAnnotatedClass(Class.forName(className));
			}


			return configuration.buildSessionFactory();
		} catch (Throwable exc) {
			throw new HibernateException(exc);
		}
	}

	/**
	 * Returns null when the session, connection or metadata is null. The session is closed in
	 * every case.
	 */
	private String getDatabaseDriverName(final SessionFactory sessionFactory) throws SQLException {
		Session session = sessionFactory.openSession();
		try {
			if (session != null) {
				Connection connection = session.connection();
				if ( connection != null ) {
					DatabaseMetaData metaData = connection.getMetaData();  
					if ( metaData != null ) {  
						return metaData.getDriverName();
					}
				}
			}
			return null;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
}
