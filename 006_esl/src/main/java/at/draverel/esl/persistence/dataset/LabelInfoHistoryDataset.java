/*
 * Stores label info history records through the generic ORM dataset and prunes them by age.
 * cleanupHistory computes a cutoff from the given number of days, bulk-deletes older rows inside
 * the caller's transaction and returns how many were removed.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Calendar;
import java.util.Map;

import org.hibernate.Query;

public class LabelInfoHistoryDataset  extends DefaultORMDataset<LabelInfoHistoryRecord> {
    static ESLLogger logger = ESLLogger.getLogger(LabelInfoHistoryDataset.class);

    public LabelInfoHistoryDataset(
            Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LabelInfoHistoryRecord.class, datasetPermissions);
    }

    /**
     * Cleans the Database from old Records
     * @param daysToKeep how many days of history should be kept
     * @param maxCleanupRecords currently not used
     * @return number of cleaned up records
     * @throws DatasetException if something goes wrong :(
     */
    public int cleanupHistory(int daysToKeep, int maxCleanupRecords, Transaction<?> transaction) throws
            DatasetException {
        Calendar cleanupTime = Calendar.getInstance();
        // Subtracts calendar days in the default time zone, keeping the time of day: daysToKeep 30
        // deletes rows created more than 30 days before this moment.
        cleanupTime.add(Calendar.DATE, -daysToKeep);

        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        logger.info("Deleting label info history records with updateAt before %s", cleanupTime.getTime());

        Query update = ormTransaction.createQuery("delete from LabelInfoHistoryRecord where createdAt < " +
                ":cleanupTime");
        update.setTimestamp("cleanupTime", cleanupTime.getTime());
        // A single bulk delete, not one per record; the returned count is the number of rows the
        // database removed.
        int deletedRows = ormTransaction.executeUpdate(update);

        logger.info("Deleted %d label info history rows", deletedRows);

        return deletedRows;
    }
}
