package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.UpdateTask;

import java.util.Collection;

/**
 * Keeps only the last reported service status and ignores every other reply.
 */
public class AccessPointServiceStatusReplyCallback implements AccessPointReplyCallback {
	
	private AccessPointServiceStatus serviceStatus;
	
	@Override
	public void processServiceStatus(AccessPointService accessPointService,
			AccessPointServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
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
			Collection<UpdateTask> receivedUpdateTasks) throws DatasetException {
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
