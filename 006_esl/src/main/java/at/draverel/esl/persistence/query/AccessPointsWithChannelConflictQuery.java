/*
 * Groups online access points that have a channel by that channel, then returns every member of
 * each group with more than one member. Offline access points and those with no channel never
 * count toward a conflict.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccessPointsWithChannelConflictQuery extends DefaultDatasetQuery<AccessPointInfo, Void> {

	public AccessPointsWithChannelConflictQuery(Dataset<AccessPointInfo> dataset) {
		super(dataset, "accesspointinfo/channelconflict", Void.class);
	}

	@Override
	protected List<AccessPointInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
			throws DatasetException {
		// The keys rely on the equals and hashCode of WirelessChannel. A list is created the first
		// time each channel is seen.
		Map<WirelessChannel, Collection<AccessPointInfo>> channels = new HashMap<>();
		for (AccessPointInfo accessPointInfo : dataset.queryAll(transaction)) {
			if (accessPointInfo.isOnline() && accessPointInfo.getChannel() != null) {
				if (!channels.containsKey(accessPointInfo.getChannel())) {
					channels.put(accessPointInfo.getChannel(), new LinkedList<AccessPointInfo>());
				}
				channels.get(accessPointInfo.getChannel()).add(accessPointInfo);
			}
		}

		List<AccessPointInfo> duplicateChannelAccessPoints = new ArrayList<>();
		// Example: A and B on one channel and C on another gives A and B. The order across
		// channels follows HashMap iteration, and within a channel it follows the dataset order.
		for (WirelessChannel channel : channels.keySet()) {
			if (channels.get(channel).size() > 1) {
				duplicateChannelAccessPoints.addAll(channels.get(channel));
			}
		}

		return Collections.unmodifiableList(duplicateChannelAccessPoints);
	}
}
