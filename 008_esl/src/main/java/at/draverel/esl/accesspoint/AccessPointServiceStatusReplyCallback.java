package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;

/**
 * Keeps only the last reported service status, hands it to the access point info it was made
 * for, and ignores every other reply.
 */
public class AccessPointServiceStatusReplyCallback implements AccessPointReplyCallback {
	
	private final AccessPointInfo accessPointInfo;
	
	private AccessPointServiceStatus serviceStatus;
	
	public AccessPointServiceStatusReplyCallback(AccessPointInfo accessPointInfo) {
		this.accessPointInfo = accessPointInfo;
	}
	
	@Override
	public void processServiceStatus(AccessPointService accessPointService,
			AccessPointServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
		accessPointInfo.setServiceStatus(serviceStatus);
	}

	@Override
	public void processWakeupStatistics(
			Collection<WakeupStatistic> receivedWakeupStatistics) {
		// NO OP
	}

	@Override
	public void processJoinRequests(
			Collection<JoinRequest> joinRequests) {
		// NO OP
	}

	@Override
	public void processUpdateTasks(int accessPointId,
			Collection<ExternalUpdateTask> receivedUpdateTasks) throws DatasetException {
		// NO OP
	}

	/**
	 * A failed query leaves any earlier status in place.
	 */
	@Override
	public void failedToQueryAccessPoint(AccessPointService accessPointService) {
		// NO OP
	}

	@Override
	public void processLabelEvents(int accessPointId, Collection<LabelEvent> labelEvents) {
		// NO OP
	}
	
	/**
	 * Returns null until processServiceStatus has been called at least once.
	 */
	public AccessPointServiceStatus getServiceStatus() {
		return serviceStatus;
	}

}
