package at.draverel.esl.server;

import at.draverel.esl.core.ServiceAddress;

/**
 * Interface used to notify about access point changes.
 */
public interface AccessPointListener {

	/**
	 * Add access point.
	 * 
	 * @param accessPointId
	 *            the access point id
	 * @param serviceAddress
	 *            the service address
	 * @param autoConfig
	 *            the auto config
	 */
	void addAccessPoint(int accessPointId, ServiceAddress serviceAddress, boolean autoConfig);

	/**
	 * Removes the access point.
	 * 
	 * @param accessPointId
	 *            the access point id
	 */
	void removeAccessPoint(int accessPointId);
}
