/*
 * Creates access point data listeners for USB, TCP and UDP access points, which differ only in how
 * their service status updater is set up. The private constructor leaves the three factory methods
 * as the only way in. Each factory builds an AccessPointThickServiceStatusUpdater whose initial
 * status is OFFLINE when the access point reports itself as initially offline and ONLINE
 * otherwise. The constructor passes that updater to the superclass together with a new wakeup
 * statistics listener.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.lancom.LancomInfo;

public class ThinAccessPointDataListener extends AccessPointDataListener {

	private ThinAccessPointDataListener(AccessPoint accessPoint,
	        AccessPointConfigurationManager configurationManager,
	        AccessPointSystemAttributes systemAttributes,
	        AccessPointRuntimeConfiguration runtimeConfiguration,
	        AccessPointThickServiceStatusUpdater serviceStatusListener)
	        throws InitializationException {

		// The superclass always gets a fresh AccessPointWakeupStatisticsListener, which is the
		// type getWakeupStatisticsListener casts back to.
		super(accessPoint, configurationManager, systemAttributes,
		        runtimeConfiguration, new AccessPointWakeupStatisticsListener(),
		        serviceStatusListener);
	}

	/**
	 * Narrows the return type so callers get the wakeup statistics listener type without a cast of
	 * their own.
	 */
	@Override
	public AccessPointWakeupStatisticsListener getWakeupStatisticsListener() {
		return (AccessPointWakeupStatisticsListener) super
		        .getWakeupStatisticsListener();
	}

	/**
	 * Forwards the information to the service status listener held by the superclass.
	 */
	public void updateLancomInformation(LancomInfo lancomInfo) {
		super.getServiceStatusListener().updateLancomInformation(lancomInfo);
	}

	/**
	 * USB variant: Mode.OTHER and a visibility context created by createNoneContext.
	 */
	public static ThinAccessPointDataListener createForUSBAccessPoint(
	        AccessPoint accessPoint,
	        AccessPointConfigurationManager configurationManager,
	        AccessPointSystemAttributes systemAttributes,
	        AccessPointRuntimeConfiguration runtimeConfiguration)
	        throws InitializationException {

		return new ThinAccessPointDataListener(accessPoint, configurationManager,
		        systemAttributes, runtimeConfiguration,
		        new AccessPointThickServiceStatusUpdater(configurationManager,
		                systemAttributes, runtimeConfiguration,
		                accessPoint.isInitiallyOffline() ? ConnectionStatus.OFFLINE
		                        : ConnectionStatus.ONLINE,
		                AccessPointThickServiceStatusUpdater.Mode.OTHER,
		                ThinAPVisibilityContext.createNoneContext()));
	}

	/**
	 * TCP variant, the one TCPAccessPoint uses: Mode.OTHER as for USB, but the visibility context
	 * is built as slot-only from the TCP settings.
	 */
	public static ThinAccessPointDataListener createForTCPAccessPoint(
	        AccessPoint accessPoint,
	        AccessPointConfigurationManager configurationManager,
	        AccessPointSystemAttributes systemAttributes,
	        AccessPointRuntimeConfiguration runtimeConfiguration,
	        TCPAccessPointSettings tcpAPSettings) throws InitializationException {

		return new ThinAccessPointDataListener(accessPoint, configurationManager,
		        systemAttributes, runtimeConfiguration,
		        new AccessPointThickServiceStatusUpdater(configurationManager,
		                systemAttributes, runtimeConfiguration,
		                accessPoint.isInitiallyOffline() ? ConnectionStatus.OFFLINE
		                        : ConnectionStatus.ONLINE,
		                AccessPointThickServiceStatusUpdater.Mode.OTHER,
		                ThinAPVisibilityContext.createSlotOnlyContext(tcpAPSettings)));
	}

	/**
	 * UDP variant: the only factory that uses Mode.UDP, with the same none context as USB.
	 */
	public static ThinAccessPointDataListener createForUDPAccessPoint(
	        AccessPoint accessPoint,
	        AccessPointConfigurationManager configurationManager,
	        AccessPointSystemAttributes systemAttributes,
	        AccessPointRuntimeConfiguration runtimeConfiguration)
	        throws InitializationException {

		return new ThinAccessPointDataListener(accessPoint, configurationManager,
		        systemAttributes, runtimeConfiguration,
		        new AccessPointThickServiceStatusUpdater(configurationManager,
		                systemAttributes, runtimeConfiguration,
		                accessPoint.isInitiallyOffline() ? ConnectionStatus.OFFLINE
		                        : ConnectionStatus.ONLINE,
		                AccessPointThickServiceStatusUpdater.Mode.UDP,
		                ThinAPVisibilityContext.createNoneContext()));
	}

}
