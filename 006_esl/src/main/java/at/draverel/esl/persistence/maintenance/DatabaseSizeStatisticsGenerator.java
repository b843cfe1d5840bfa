package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Objects;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

/**
 * This class generates size statistics for a {@link org.hibernate.SessionFactory}. It is database product specific.
 * If DERBY is the databases product, derby specific functionality is used for making the statistics. This is
 * currently the only supported database system.
 */
public class DatabaseSizeStatisticsGenerator {
	static ESLLogger logger = ESLLogger.getLogger(DatabaseSizeStatisticsGenerator.class);

	private static final String DIAGTABLE = "new org.apache.derby.diag.SpaceTable";

	private static final String DERBY_NAME = "Apache Derby Embedded JDBC Driver";

	/**
	 * Uses Derby's SpaceTable diagnostic function, which returns one row per conglomerate of each
	 * table listed in SYS.SYSTABLES.
	 */
	private static final String SPACE_INFO_QUERY = "SELECT spaceinfo.* FROM SYS.SYSSCHEMAS s, SYS.SYSTABLES t, " + DIAGTABLE +
			"(SCHEMANAME,TABLENAME) spaceinfo WHERE s.SCHEMAID = t.SCHEMAID";

	private static final String COLUMN_PAGESIZE = "PAGESIZE";

	private static final String COLUMN_NUMFREEPAGES = "NUMFREEPAGES";

	private static final String COLUMN_ESTIMSPACESAVING = "ESTIMSPACESAVING";

	private static final String COLUMN_NUMALLOCATEDPAGES = "NUMALLOCATEDPAGES";

	private static final String COLUMN_CONGLOMERATENAME = "CONGLOMERATENAME";

	/**
	 * Last result of updateStatistics. It is null until the first call.
	 */
	private DatabaseSizeStatistics statistics;

	/**
	 * Copy-on-write lets listeners be added or removed while a notification is iterating.
	 */
	private final List<DatabaseSizeStatisticsChangedListener> listeners = new CopyOnWriteArrayList<DatabaseSizeStatisticsChangedListener>();

	/**
	 * Reads new statistics for the database and notifies all {@link DatabaseSizeStatisticsChangedListener} instances.
	 *
	 * @param transaction
	 *            The transaction that should be used for reading the statistic.
	 * @return The new database statistic.
	 * @throws DatasetException
	 *             Something went wrong while reading the statistic from the database.
	 */
	public DatabaseSizeStatistics updateStatistics(final Transaction<?> transaction) throws DatasetException {
		// The stored result is replaced before notifying, so listeners and the caller receive the
		// same object.
		statistics = reloadStatistics(transaction);
		notifyDatabaseSizeStatisticsChanged();
		return statistics;
	}

	/**
	 * Returns DatabaseSizeStatistics.EMPTY for a non-Derby database or when the type cannot be
	 * determined. HibernateException is wrapped in DatasetException.
	 */
	private DatabaseSizeStatistics reloadStatistics(final Transaction<?> transaction) throws DatasetException {
		Collection<DatabaseTableSizeStatistic> statistics = new ArrayList<DatabaseTableSizeStatistic>();
		ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
		try {
			if (isDerbyDatabase(ormTransaction.getSession())) {
				Query query = ormTransaction.createSQLQuery(String.format(SPACE_INFO_QUERY));
				// Rows come back as maps keyed by column alias and are read with the COLUMN_
				// constants.
				query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
				List<Map<String, Object>> sizes = query.list();

				for (Map<String, Object> map : sizes) {
					// Column PAGESIZE
					long pageSize = Long.valueOf(map.get(COLUMN_PAGESIZE).toString());

					// Column NUMFREEPAGES
					long freePages = Long.valueOf(map.get(COLUMN_NUMFREEPAGES).toString());

					// Column NUMALLOCATEDPAGES
					long allocatedPages = Long.valueOf(map.get(COLUMN_NUMALLOCATEDPAGES).toString());

					// Column ESTIMSPACESAVING
					long spaceSaving = Long.valueOf(map.get(COLUMN_ESTIMSPACESAVING).toString());

					// Calculate values
					long totalSize = pageSize * allocatedPages + (pageSize * freePages);
					// The total counts allocated plus free pages, so used equals pageSize *
					// allocatedPages. E.g. page size 4096 with 10 allocated and 2 free pages gives
					// total 49152 and used 40960.
					long usedSize = totalSize - (pageSize * freePages);
					statistics.add(new DatabaseTableSizeStatistic(map.get(COLUMN_CONGLOMERATENAME).toString(), totalSize, usedSize, spaceSaving));
				}
				return new DatabaseSizeStatistics(statistics);
			}
		} catch (HibernateException exc) {
			throw new DatasetException(exc);
		}
		return DatabaseSizeStatistics.EMPTY;
	}

	/**
	 * Any failure while checking is logged and treated as "not Derby".
	 */
	private boolean isDerbyDatabase(final Session session) {
		try {
			if ( session == null ) {
				return false;
			}
			Connection connection = session.connection();
			if (connection == null) {
				return false;
			}
			DatabaseMetaData metaData = connection.getMetaData();
			if (metaData == null) {
				return false;
			}
			// Objects.equal also accepts a null driver name, which gives false.
			return Objects.equal(metaData.getDriverName(), DERBY_NAME);
		} catch (Exception exc) {
			logger.warn("Could not determine database type: %s", exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
		}
		return false;
	}

	/**
	 * Adds a new {@link DatabaseSizeStatisticsChangedListener} to the collection of notifiable listeners.
	 *
	 * @param listener
	 *            The listener that should be notified when the database statistic changes.
	 */
	public void addDatabaseSizeStatisticsChangedListener(final DatabaseSizeStatisticsChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a {@link DatabaseSizeStatisticsChangedListener} from the collection of notifiable listeners.
	 *
	 * @param listener
	 *            The listener that should be removed.
	 */
	public void removeDatabaseSizeStatisticsChangedListener(final DatabaseSizeStatisticsChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on the caller's thread. A listener that throws stops the remaining listeners and the
	 * return from updateStatistics.
	 */
	private void notifyDatabaseSizeStatisticsChanged() {
		for (DatabaseSizeStatisticsChangedListener listener : listeners) {
			listener.databaseSizeStatisticsChanged(statistics);
		}
	}
}
