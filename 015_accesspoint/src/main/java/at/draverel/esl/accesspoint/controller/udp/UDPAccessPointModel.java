/*
 * Stores UDP access points by id and also indexes them by remote address. Add and remove keep both
 * maps in step, so a lookup by address resolves through the id map.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.esl.accesspoint.UDPAccessPoint;
import at.draverel.esl.accesspoint.controller.AccessPointModel;

import java.util.HashMap;
import java.util.Map;

public class UDPAccessPointModel extends AccessPointModel<UDPAccessPoint> {

	/**
	 * Each address holds one id; a second access point with the same address replaces the earlier
	 * mapping.
	 */
	private Map<String, Integer> addressToApId = new HashMap<>();

	public UDPAccessPoint getAccessPoint(final String address) {
		Integer apId = addressToApId.get(address);
		if (apId!=null) {
			return  getAccessPoint(apId);
		}
		return null;
	}

	@Override
	public void removeAccessPoint(final Integer key) {
		final UDPAccessPoint ap = accessPoints.remove(key);
		if (null != ap)
			addressToApId.remove(ap.getConfiguration().getRemoteAddress());
	}

	@Override
	public void addAccessPoint(final Integer key, final UDPAccessPoint accessPoint) {
		// Skipped when isRunning(key) is true, so an existing entry and its address mapping are
		// never overwritten.
		if (!isRunning(key)) {
			accessPoints.put(key, accessPoint);
			addressToApId.put(accessPoint.getConfiguration().getRemoteAddress(), key);
		}
	}

}
