/*
 * Runs one job across all access points that the manager returns. The access point list is fetched
 * first, then the runBefore hook runs, then runForAccessPoint runs once per access point, and
 * finally the runAfterwards hook runs. A failure for one access point is logged and the loop moves
 * on to the next. Exceptions from fetching the list or from either hook are not caught here and
 * pass to the caller.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceManager;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collection;

public abstract class ESLAccessPointProcessingTask implements ESLProcessingTask {

	static ESLLogger logger = ESLLogger.getLogger(ESLAccessPointProcessingTask.class);

	private final String taskName;

	private final AccessPointServiceManager accessPointInfoDataset;

	public ESLAccessPointProcessingTask(String taskName, AccessPointServiceManager accessPointInfoDataset) {
		this.taskName = taskName;
		this.accessPointInfoDataset = accessPointInfoDataset;
	}

	public void run() throws Exception {
		Collection<AccessPointService> accessPointServices = accessPointInfoDataset.getAccessPoints();
		runBefore();

		// Each category of failure gets its own message. Connection failures log a stack trace
		// only when debug logging is enabled, while persistence, serialization and unknown
		// failures always log one.
		for (AccessPointService accessPointService : accessPointServices) {
			try {
				runForAccessPoint(accessPointService);

			} catch (WebserviceException exc) {
				logger.error("%s: Could not connect to access point (%s)", taskName, exc.getMessage());
				logger.logExceptionIfDebugEnabled(exc);

			} catch (DatasetException exc) {
				logger.error("%s: Could not persist to database (%s)", taskName, exc.getMessage());
				logger.logException(exc);

			} catch (SerializeException exc) {
				logger.error("%s: Could not create tasks for access point (%s)", taskName, exc.getMessage());
				logger.logException(exc);

			} catch (Exception exc) {
				logger.error("%s: Unknown exception during service task processing (%s)", taskName, exc.getMessage());
				logger.logException(exc);
			}
		}
		runAfterwards();
	}

	public abstract void runForAccessPoint(AccessPointService accessPointService) throws Exception;

	public void runBefore() throws Exception {}

	public void runAfterwards() throws Exception {}
}
