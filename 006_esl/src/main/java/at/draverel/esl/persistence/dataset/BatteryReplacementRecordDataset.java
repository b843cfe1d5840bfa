/*
 * Stores battery replacement records through the ORM and removes old ones in bounded batches
 * within the caller's transaction.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Calendar;
import java.util.Map;

import org.hibernate.Query;

public class BatteryReplacementRecordDataset extends DefaultORMDataset<BatteryReplacementRecord> {
	
	static ESLLogger logger = ESLLogger.getLogger(BatteryReplacementRecordDataset.class);

	public BatteryReplacementRecordDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
		super(BatteryReplacementRecord.class, datasetPermissions);
	}
	
	/**
	 * Deletes at most maxCleanupRecords records created more than daysToKeep days before now and
	 * returns the count the delete reports; for example, daysToKeep 30 removes records created
	 * before this same moment 30 days ago.
	 */
	public int cleanupHistory(int daysToKeep, int maxCleanupRecords, Transaction<?> transaction) throws DatasetException {
		Calendar cleanupTime = Calendar.getInstance();
		cleanupTime.add(Calendar.DAY_OF_MONTH, -daysToKeep);
		ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
		logger.info("Deleting battery replacement records with createdAt before %s", cleanupTime.getTime());
		// Ordering by updatedAt ascending together with the row limit removes the least recently
		// updated records first, so a large backlog is cleared over several calls.
		Query update = ormTransaction.createQuery("select b from BatteryReplacementRecord b where b.createdAt < :cleanupTime order by b.updatedAt ASC");
		update.setTimestamp("cleanupTime", cleanupTime.getTime());
		update.setMaxResults(maxCleanupRecords);
		int deletedRows = ormTransaction.deleteFromQuery(update);
		logger.info("Deleted %d battery replacement rows", deletedRows);
		return deletedRows;
	}

}
