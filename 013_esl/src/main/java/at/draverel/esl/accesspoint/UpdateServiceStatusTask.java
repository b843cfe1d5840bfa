/*
 * Processing task that, each time it runs, writes a debug log line and then reports the service
 * status as true to the data listener given at construction.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;

public class UpdateServiceStatusTask implements ESLProcessingTask {

	static ESLLogger logger = ESLLogger.getLogger(UpdateServiceStatusTask.class);

	private final AccessPointCommonDataListener dataListener;

	public UpdateServiceStatusTask(AccessPointCommonDataListener dataListener) {
		super();
		this.dataListener = dataListener;
	}

	@Override
	public void run() throws Exception {
		logger.debug("Running UpdateServiceStatusTask");
		dataListener.updateServiceStatus(true);
	}
}
