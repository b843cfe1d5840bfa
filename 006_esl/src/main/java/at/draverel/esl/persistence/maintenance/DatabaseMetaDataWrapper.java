package at.draverel.esl.persistence.maintenance;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Utility class for reading {@link java.sql.DatabaseMetaData} attributes.
 */

public class DatabaseMetaDataWrapper {

	static ESLLogger logger = ESLLogger.getLogger(DatabaseMetaDataWrapper.class);

	private final DatabaseMetaData databaseMetaData;

	private final Map<String, String> metaDataValues = new HashMap<String, String>();

	/**
	 * Reads the metadata once, at construction. An SQLException is wrapped in
	 * InitializationException, and a null result becomes IllegalStateException.
	 */
	public DatabaseMetaDataWrapper(final SessionFactory sessionFactory) throws InitializationException {
		Session session = null;
		DatabaseMetaData databaseMetaData = null;

		try {
			session = sessionFactory.openSession();
			databaseMetaData = session.connection().getMetaData();
			if (databaseMetaData == null)
				throw new IllegalStateException("Could not get database meta data.");
			this.databaseMetaData = databaseMetaData;
			// The values are read while the session's connection is still open.
			for (String name : new String[] { "DatabaseProductName", "DatabaseProductVersion", "DriverName", "DriverVersion", "URL" })
				metaDataValues.put(name, getMetaData(name));
		} catch (SQLException exception) {
			throw new InitializationException(exception);
		} finally {
			// The session is closed whether or not reading the metadata succeeded.
			if (session != null)
				session.close();
		}
	}

	public String getDatabaseProductName() {
		return getMetaData("DatabaseProductName");
	}

	public String getDatabaseProductVersion() {
		return getMetaData("DatabaseProductVersion");
	}

	public String getDriverName() {
		return getMetaData("DriverName");
	}

	public String getDriverVersion() {
		return getMetaData("DriverVersion");
	}

	public String getURL() {
		return getMetaData("URL");
	}

	/**
	 * Returns the value read at construction if present, else calls the DatabaseMetaData getter
	 * named "get" + metaData by reflection, e.g. "DriverName"
	 * calls getDriverName(). Any failure, including a null return value, is logged and yields
	 * "N/A".
	 */
	private String getMetaData(final String metaData) {
		if (metaDataValues.containsKey(metaData))
			return metaDataValues.get(metaData);
		String metaDataValue = null;
		try {
			metaDataValue = DatabaseMetaData.class.getMethod("get" + metaData).invoke(databaseMetaData).toString();
		} catch (Exception exception) {
			logger.logException(exception);
		}
		return metaDataValue != null ? metaDataValue : "N/A";
	}
}
