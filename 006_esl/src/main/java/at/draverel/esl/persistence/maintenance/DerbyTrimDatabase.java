/*
 * Compresses every base table of a Derby database, one table per transaction. trim opens a
 * transaction, confirms the driver through DatabaseUtils, reads schema and table names from
 * Derby's system catalog, and commits. trimTable then runs the CompressType statement for each row
 * in a fresh transaction from the same supplier. On any other database only a warning is logged
 * and nothing is compressed.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;

/**
 * Compresses all tables of an Apache Derby database.
 */
public class DerbyTrimDatabase {

    static ESLLogger logger = ESLLogger.getLogger(DerbyTrimDatabase.class);

    /**
     * Restricted to tabletype 'T' and joined to sysschemas, so each row is a two-column
     * SCHEMANAME, TABLENAME pair, the shape trimTable checks for.
     */
    private static final String LIST_TABLES_QUERY =
            "SELECT SCHEMANAME, TABLENAME " +
                    "FROM sys.sysschemas s, sys.systables t " +
                    "WHERE s.schemaid = t.schemaid and t.tabletype = 'T'";

    private final CompressType compressType;

    public DerbyTrimDatabase(SessionFactory sessionFactory) {
        // Defaults to in-place compression.
        this(CompressType.INPLACE_COMPRESS);
    }

    public DerbyTrimDatabase(CompressType compressType) {
        this.compressType = compressType;
    }

    public void trim(TransactionSupplier transactionSupplier) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transactionSupplier.newTransaction());
        // Stays null for non-Derby databases, which makes the loop below skip.
        List<Object[]> list = null;
        try {
            boolean isDerbyDb = DatabaseUtils.isDerbyDatabase(ormTransaction.getSession());
            if (isDerbyDb) {
                // Get a list of all tables for the current driver
                SQLQuery listTablesQuery = (SQLQuery) ormTransaction.createSQLQuery(LIST_TABLES_QUERY);
                list = listTablesQuery.list();
            } else {
                logger.warn("Trimming is not supported by the selected database driver");
            }
            // The listing transaction is committed before any compression starts, so each table is
            // handled in its own short transaction rather than in this one.
            ormTransaction.commit();
        } catch (Exception exc) {
            ormTransaction.rollback();
            throw new DatasetException(exc);
        }

        // Iterate through list
        if (list != null && list.size() > 0) {
            int count = 0;
            logger.info("Executing %s trim of %d Derby database tables",
                    new Object[]{compressType.getArgument(), list.size()});
            for (Object[] entry : list) {
                // A failure on one table throws DatasetException and ends the loop; tables already
                // compressed keep their committed result.
                trimTable(entry, transactionSupplier);
                count++;
                logger.info("Trimmed %d of %d tables", new Object[]{count, list.size()});
            }
            logger.info("Finished trimming all Derby database tables");
        }
    }

    private void trimTable(Object[] entry, TransactionSupplier transactionSupplier) throws DatasetException {
        // Rows without exactly two columns are skipped without opening a transaction.
        if (entry.length == 2) {
            ORMTransaction<?> ormTransaction =
                    ORMTransaction.fromTransaction(transactionSupplier.newTransaction());
            try {
                ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger);

                // 0: SCHEMANAME
                // 1: TABLENAME
                String schema = entry[0].toString();
                String table = entry[1].toString();

                // The CompressType query has two positional parameters, bound to schema and table
                // in that order.
                SQLQuery compressQuery = (SQLQuery) ormTransaction.createSQLQuery(compressType.getQuery());
                compressQuery.setString(0, schema);
                compressQuery.setString(1, table);

                // Started after the statement is prepared, so the logged time covers only the
                // compress execution.
                timeLogger.start();

                compressQuery.executeUpdate();

                timeLogger.logTimeInfo(String.format("Trimming table %s", table));

                ormTransaction.commit();
            } catch (Exception exc) {
                ormTransaction.rollback();
                throw new DatasetException(exc);
            }
        }
    }
}
