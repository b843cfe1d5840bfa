/*
 * Returns the access points whose connection status is the same enum constant as the search key,
 * scanning every record in the dataset. The static factory builds the common offline variant.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessPointsWithConnectionStatusQuery extends DefaultDatasetQuery<AccessPointInfo, ConnectionStatus> {

	/**
	 * Wraps a new instance with OFFLINE as its fixed search key, so callers need not supply a
	 * restriction.
	 */
	public static PredefinedDatasetQuery<AccessPointInfo, ConnectionStatus> newOfflineAccessPointsQuery(Dataset<AccessPointInfo> dataset) {
		DatasetQuery<AccessPointInfo, ConnectionStatus> query = new AccessPointsWithConnectionStatusQuery(dataset);
		return new PredefinedDatasetQuery<AccessPointInfo, ConnectionStatus>(query, ConnectionStatus.OFFLINE);
	}

	public AccessPointsWithConnectionStatusQuery(Dataset<AccessPointInfo> dataset) {
		super(dataset, "accesspointinfo/status", ConnectionStatus.class);
	}

	@Override
	protected List<AccessPointInfo> getRecords(QueryRestriction<ConnectionStatus> queryRestriction, Transaction<?> transaction)
			throws DatasetException {
		// The comparison uses ==, so a null search key matches records whose status is null.
		ConnectionStatus status = queryRestriction.getSearchKey();
		// Despite its name, the list holds records of whatever status was requested.
		List<AccessPointInfo> offlineAccessPoints = new ArrayList<>();

		for (AccessPointInfo accessPointInfo : dataset.queryAll(transaction)) {
			if (accessPointInfo.getConnectionStatus() == status) {
				offlineAccessPoints.add(accessPointInfo);
			}
		}
		return Collections.unmodifiableList(offlineAccessPoints);
	}
}
