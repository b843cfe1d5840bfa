/*
 * Stores access point update records through the ORM and adds two HQL lookups on top of the
 * generic dataset: all unfinished software updates, and the updates for one access point with a
 * given content hash. Both queries run in the caller's transaction, which is converted with
 * ORMTransaction.fromTransaction.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.AccessPointUpdateStatus;
import at.draverel.esl.core.AccessPointUpdateType;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AccessPointUpdateRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class AccessPointUpdateDataset extends DefaultORMDataset<AccessPointUpdateRecord> {
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointUpdateDataset.class);

	public AccessPointUpdateDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
		super(AccessPointUpdateRecord.class, datasetPermissions);
	}
	
	public int cleanupHistory(int daysToKeep, int maxCleanupRecords) throws DatasetException {
		return 0;
	}
	
	public Collection<AccessPointUpdateRecord> queryUnfinishedSoftwareUpdates(Transaction<?> transaction) throws DatasetException {
		ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
		// The status and type filters are spliced in from constant SQL fragments defined on the
		// enums, so only those constants, not caller input, end up in the query text.
		Query query = ormTransaction.createQuery("select a from AccessPointUpdateRecord a where a.status in " + AccessPointUpdateStatus.UNFINISHED_SQL + " and a.updateType in " + AccessPointUpdateType.SOFTWARE_UPDATE_SQL);
		Collection<AccessPointUpdateRecord> result = ormTransaction.query(query, AccessPointUpdateRecord.class);
		return result;
	}
	
	public List<AccessPointUpdateRecord> queryByAccessPointIdAndHash(Integer accessPointId, byte[] updateHash, Transaction<?> transaction) throws DatasetException {
		ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
		// Both values are bound as parameters, and the hash is bound as binary, so a record
		// matches only when its stored bytes equal updateHash.
		Query query = ormTransaction.createQuery("select a from AccessPointUpdateRecord a where a.accessPointId = :accessPointId and a.updateHash = :updateHash")
				.setInteger("accessPointId", accessPointId)
				.setBinary("updateHash", updateHash);
		List<AccessPointUpdateRecord> result = ormTransaction.query(query, AccessPointUpdateRecord.class);
		return result;
	}

}
