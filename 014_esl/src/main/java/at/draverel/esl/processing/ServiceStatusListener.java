/*
 * Callback that receives a ServiceStatus value through notifyServiceStatus.
 */
package at.draverel.esl.processing;

import at.draverel.esl.core.ServiceStatus;

public interface ServiceStatusListener {
	
	void notifyServiceStatus(ServiceStatus status);

}
