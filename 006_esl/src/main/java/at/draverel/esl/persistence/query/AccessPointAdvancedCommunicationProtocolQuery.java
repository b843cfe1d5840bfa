/*
 * Returns every online or offline access point, but only if all of them are WELRILIX devices on
 * version 1.8.0 or newer. If any one of them falls short, or thin mode is active, it returns an
 * empty list. Access points in any other status are not counted at all.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.toolkit.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessPointAdvancedCommunicationProtocolQuery extends DefaultDatasetQuery<AccessPointInfo, Void> {

	private static final Version advancedProtocolSupportedVersion = Version.fromString("1.8.0");

	public AccessPointAdvancedCommunicationProtocolQuery(Dataset<AccessPointInfo> dataset) {
		super(dataset, "accesspointinfo/advancedprotocol", Void.class);
	}

	@Override
	protected List<AccessPointInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
			throws DatasetException {
		List<AccessPointInfo> supportedAccessPoints = new ArrayList<>();

		if (!Config.isAccessPointUseThinMode()) {
			// Counts every online or offline access point, supported or not, so it can be compared
			// with the supported count afterwards.
			int configuredAccessPoints = 0;
			for (AccessPointInfo accessPointInfo : dataset.queryAll(transaction)) {
				if (accessPointInfo.isOnline() || accessPointInfo.isOffline()) {
					configuredAccessPoints++;

					Version version = accessPointInfo.getVersion();
					// The type is derived from the access point id, not read from the record.
					AccessPointType accessPointType = AccessPointTypeMapping.getType(accessPointInfo.getAccessPointId());

					// The access point must be of type WELRILIX and have a version of at least
					// 1.8.0. A null version counts as unsupported, which empties the whole result.
					if (accessPointType == AccessPointType.WELRILIX && version != null
							&& version.isEqualOrNewer(advancedProtocolSupportedVersion)) {
						supportedAccessPoints.add(accessPointInfo);
					}
				}
			}
			// if one is not supported, return empty list
			if (configuredAccessPoints != supportedAccessPoints.size()) {
				// Example: three configured access points with two supported gives 3 != 2, so the
				// list is cleared.
				supportedAccessPoints.clear();
			}
		}

		// An empty result therefore means one of three things: thin mode, no configured access
		// points, or at least one unsupported one.
		return Collections.unmodifiableList(supportedAccessPoints);
	}
}
