package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LabelEventRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Calendar;
import java.util.Map;

import org.hibernate.Query;

/**
 * {@link Dataset} for label event records on the ESL.
 */
public class LabelEventDataset extends DefaultORMDataset<LabelEventRecord> {

    static ESLLogger logger = ESLLogger.getLogger(LabelEventDataset.class);

    /**
     * Standard constructor.
     *
     * @param datasetPermissions dataset permissions
     * @throws InitializationException if loading fails
     * @throws DatasetException if loading fails
     */
    public LabelEventDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LabelEventRecord.class, datasetPermissions);
    }

    /**
     * Delete old label event records.
     *
     * @param daysToKeep number of days to keep label event records (based on the update time)
     * @param maxCleanupRecords max records to cleanup
     * @param transaction used persistence transaction
     *
     * @throws DatasetException if the cleanup query fails
     * @return number of cleaned up records
     */
    public int cleanupEvents(int daysToKeep, int maxCleanupRecords, Transaction<?> transaction) throws DatasetException {

        Calendar calendar = Calendar.getInstance();
        // The age is measured on updatedAt. Label details use createdAt instead.
        calendar.add(Calendar.DATE, -daysToKeep);
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        logger.info("Deleting label event records with updateAt before %s", calendar.getTime());
        Query queryDelete = ormTransaction.createQuery("select l from LabelEventRecord l where l.updatedAt < :cleanupTime");
        queryDelete.setTimestamp("cleanupTime", calendar.getTime());
        // The cap limits the select that picks the rows to delete, so clearing a large backlog
        // takes several calls.
        queryDelete.setMaxResults(maxCleanupRecords);
        int cnt = ormTransaction.deleteFromQuery(queryDelete);

        logger.info("Deleted %d label event rows", cnt);
        return cnt;
    }

}
