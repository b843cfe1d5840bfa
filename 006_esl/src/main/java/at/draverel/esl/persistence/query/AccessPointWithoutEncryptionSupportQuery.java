/*
 * Lists online access points whose known version is older than 1.3.0. It does this only when an
 * encryption passphrase is configured; otherwise the result is always empty.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.toolkit.Version;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessPointWithoutEncryptionSupportQuery extends DefaultDatasetQuery<AccessPointInfo, Void> {

	private static final Version securitySupportedVersion = Version.fromString("1.3.0");

	public AccessPointWithoutEncryptionSupportQuery(Dataset<AccessPointInfo> dataset) {
		super(dataset, "accesspointinfo/noencryption", Void.class);
	}

	@Override
	protected List<AccessPointInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
			throws DatasetException {
		List<AccessPointInfo> noEncryptionAccessPoints = new ArrayList<>();

		// With a null or empty passphrase the loop is skipped, so no access point is reported.
		if (!Strings.isNullOrEmpty(Config.getEncryptionPassphrase())) {
			for (AccessPointInfo accessPointInfo : dataset.queryAll(transaction)) {
				Version version = accessPointInfo.getVersion();
				// A null version is left out here, unlike the advanced protocol query, where a
				// null version empties the whole result. Offline access points are ignored even if
				// they run an old version.
				if (accessPointInfo.isOnline() && version != null && version.isOlder(securitySupportedVersion)) {
					noEncryptionAccessPoints.add(accessPointInfo);
				}
			}
		}

		return Collections.unmodifiableList(noEncryptionAccessPoints);
	}
}
