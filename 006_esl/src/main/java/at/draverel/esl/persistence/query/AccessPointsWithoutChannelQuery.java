/*
 * Returns the online access points that have no channel assigned, scanning every record. Offline
 * access points are left out even when their channel is null.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessPointsWithoutChannelQuery extends DefaultDatasetQuery<AccessPointInfo, Void> {

	public AccessPointsWithoutChannelQuery(Dataset<AccessPointInfo> dataset) {
		super(dataset, "accesspointinfo/nochannel", Void.class);
	}

	@Override
	protected List<AccessPointInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
			throws DatasetException {
		List<AccessPointInfo> noChannelAccessPoints = new ArrayList<>();
		for (AccessPointInfo accessPointInfo : dataset.queryAll(transaction)) {
			// Both conditions must hold, so this set never overlaps with the online,
			// channel-bearing records grouped by the channel conflict query.
			if (accessPointInfo.isOnline() && accessPointInfo.getChannel() == null) {
				noChannelAccessPoints.add(accessPointInfo);
			}
		}
		return Collections.unmodifiableList(noChannelAccessPoints);
	}
}
