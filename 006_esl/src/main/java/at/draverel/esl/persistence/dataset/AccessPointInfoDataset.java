/*
 * Keeps an in-memory registry of access points: one record per access point ID holding its
 * addresses, connection status and protocol, next to the running service object built for it.
 * Update methods create or refresh records, build services through the injected controller and
 * tear them down again. Status callbacks then write connection and service state into the records.
 * Queries read the records, and queryAll adds access points reported by discovery modules. Both
 * maps are read and changed only while holding one shared lock, and the controller must be set
 * before any method that builds or removes services runs.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceController;
import at.draverel.esl.accesspoint.AccessPointServiceManager;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.accesspoint.controller.AccessPointInfoHolder;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.util.AccessPointUpdate;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.HttpServiceClientConfiguration;
import at.draverel.toolkit.log.ESLLogger;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;

public class AccessPointInfoDataset extends AbstractDataset<AccessPointInfo> implements AccessPointServiceManager,
																						AccessPointInfoHolder {
	
	/**
	 * Tracks, within one createAccessPointServices call, whether the environment properties have
	 * been built, so they are created at most once and only when some record actually needs a
	 * service.
	 */
	private enum EnvCreationStatus {
		NOT_YET_TRIED_CREATION, SUCCESS, FAILURE
	}
	
	static ESLLogger	logger				= ESLLogger.getLogger(AccessPointInfoDataset.class);
	
	/**
	 * Records keyed by access point ID; the sorted map makes every iteration run in ascending ID
	 * order, which decides which services are kept under the licence cap.
	 */
	private final SortedMap<Integer, AccessPointInfo>	accessPointInfos	= new TreeMap<>();
	/**
	 * Running service per access point ID; an ID can have a record but no service, for example
	 * before initialization or after removeAccessPointService.
	 */
	private final Map<Integer, AccessPointService>		accessPoints		= new HashMap<>();
	/**
	 * Guards both maps, including reads made by the anonymous managers returned from
	 * getLicensedAccessPointManager.
	 */
	private final Object						lock				= new Object();
	private final FeatureUnlock					featureUnlock;
	/**
	 * Filled through addDiscoveryModule and read by queryAll after the lock has been released.
	 */
	private final List<DiscoveryModule>			discoveryModules;
	private AccessPointServiceController		accessPointServiceController;

	public AccessPointInfoDataset(FeatureUnlock featureUnlock) throws InitializationException {
		super(AccessPointInfo.class, DatasetPermissions.QUERY_PERMISSIONS);
		this.featureUnlock = featureUnlock;
		discoveryModules = new LinkedList<>();
	}
	
	public void setAccessPointServiceController(AccessPointServiceController accessPointServiceController) {
		this.accessPointServiceController = accessPointServiceController;
	}
	
	public void addDiscoveryModule(DiscoveryModule module) {
		discoveryModules.add(module);
	}

	@Override
	public AccessPointInfo queryById(long id, Transaction<?> transaction) throws DatasetException {
		synchronized (lock) {
			return accessPointInfos.get((int) id);
		}
	}

	@Override
	public List<AccessPointInfo> queryAll(Transaction<?> transaction) throws DatasetException {
		List<AccessPointInfo> resultList = new LinkedList<>();
		// IDs already held as records; a discovered access point with one of these IDs is left
		// out, so the stored record takes precedence.
		Set<Integer> apIdSet = new TreeSet<>();
		synchronized (lock) {
			for (AccessPointInfo ap : accessPointInfos.values()) {
				apIdSet.add(ap.getAccessPointId());
				resultList.add(ap);
			}
		}
		// Modules are asked only after the lock is released, so their calls do not hold up status
		// updates or service changes.
		for (DiscoveryModule module : discoveryModules) {
			List<AccessPointInfo> discoveredAps = module.getDiscoveredAccessPoints();
			for (AccessPointInfo ap : discoveredAps) {
				if (!apIdSet.contains(ap.getAccessPointId())) {
					resultList.add(ap);
				}
			}
		}
		return resultList;
	}

	public int getRecordCount(Transaction<?> transaction) throws DatasetException {
		synchronized (lock) {
			return accessPointInfos.size();
		}
	}

	/**
	 * Records live only in the in-memory maps and change through the update and remove methods, so
	 * store and delete leave them as they are.
	 */
	@Override
	public void store(Collection<AccessPointInfo> records, UserId user, Transaction<?> transaction)
			throws DatasetException {
		// Nothing to store
	}

	@Override
	public void delete(Collection<AccessPointInfo> records, UserId user, Transaction<?> transaction)
			throws DatasetException {
		// Nothing to delete
	}
	
	/**
	 * Shuts down each service but leaves both maps filled.
	 */
	public void close() {
		synchronized (lock) {
			for (AccessPointService service : accessPoints.values()) {
				service.shutdown();
			}
		}
	}
	
	/**
	 * Applies a status report only when both a record and a service exist for its ID; reports for
	 * unknown IDs or IDs without a service are dropped.
	 */
	public void updateServiceStatus(AccessPointServiceStatus serviceStatus) {
		synchronized (lock) {
			int accessPointId = serviceStatus.getAccessPointId();
			AccessPointInfo accessPointInfo = accessPointInfos.get(accessPointId);
			if (accessPointInfo != null) {
				AccessPointService service = accessPoints.get(accessPointId);
				if (service != null) {
					accessPointInfo.setConnectionStatus(serviceStatus.getConnectionStatus());
					accessPointInfo.setServiceStatus(serviceStatus);
					// The protocol shown is rebuilt from the service on each report, so TLS
					// turning on or off is reflected; for example a protocol named TCP is shown as
					// TCP/TLS when the report says TLS is enabled.
					String protocol = service.getProtocol().getName();
					if (serviceStatus.getProtocolTLSEnabled()) {
						protocol = protocol.replace("TCP", "TCP/TLS");
					}
					accessPointInfo.setProtocol(protocol);
				}
			}
		}
	}
	
	public void setAccessPointOffline(int accessPointId) {
		synchronized (lock) {
			AccessPointInfo accessPointInfo = accessPointInfos.get(accessPointId);
			if (accessPointInfo != null) {
				accessPointInfo.setConnectionStatus(ConnectionStatus.OFFLINE);
			}
		}
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate while services are added or
	 * removed.
	 */
	@Override
	public Collection<AccessPointService> getAccessPoints() {
		synchronized (lock) {
			return new ArrayList<AccessPointService>(accessPoints.values());
		}
	}
	
	public AccessPointServiceManager getConfiguredAndLicensedAccessPointManager() {
		return getLicensedAccessPointManager(ConnectionStatus.OFFLINE, ConnectionStatus.ONLINE);
	}
	
	public AccessPointServiceManager getOnlineAndLicensedAccessPointManager() {
		return getLicensedAccessPointManager(ConnectionStatus.ONLINE);
	}
	
	/**
	 * Builds a manager view whose getAccessPoints is recomputed on every call from the current
	 * records, so it follows later status changes and the licence state at that moment.
	 */
	private AccessPointServiceManager getLicensedAccessPointManager(final ConnectionStatus... connectionStatus) {
		return new AccessPointServiceManager() {
			
			@Override
			public Collection<AccessPointService> getAccessPoints() {
				synchronized (lock) {
					List<AccessPointService> onlineAccessPoints = new ArrayList<AccessPointService>();
					// Keeps a service only if the ID maps to a type the licence allows, the
					// record's status is one of the given statuses, and a service exists for that
					// ID.
					for (AccessPointInfo accessPointInfo : accessPointInfos.values()) {
						AccessPointType type = AccessPointTypeMapping.getType(accessPointInfo.getAccessPointId());
						if (featureUnlock.isAccessPointTypeAllowed(type)) {
							if (ArrayUtils.contains(connectionStatus, accessPointInfo.getConnectionStatus())) {
								AccessPointService accessPointService = accessPoints.get(accessPointInfo.getAccessPointId());
								if (accessPointService != null) {
									onlineAccessPoints.add(accessPointService);
								}
							}
						}
					}
					// Caps the list at the licensed maximum in ascending ID order; with a maximum
					// of 2 and eligible IDs 3, 5 and 9, the services for IDs 3 and 5 are returned.
					int toIndex = Math.min(featureUnlock.getMaxAccessPointsAllowed(), onlineAccessPoints.size());
					return onlineAccessPoints.subList(0, toIndex);
				}
			}
			
		};
	}
	
	/**
	 * An unknown ID counts as offline.
	 */
	public boolean isOnline(int accessPointId) {
		synchronized (lock) {
			AccessPointInfo accessPointInfo = accessPointInfos.get(accessPointId);
			if (accessPointInfo != null) {
				return accessPointInfo.isOnline();
			}
			return false;
		}
	}
	
	public AccessPointService getService(int accessPointId) {
		synchronized (lock) {
			return accessPoints.get(accessPointId);
		}
	}
	
	public AccessPointServiceStatus getServiceStatus(int accessPointId) {
		synchronized (lock) {
			return accessPointInfos.get(accessPointId).getServiceStatus();
		}
	}

	/**
	 * Builds services for records flagged to be initialized but not yet initialized; a record that
	 * fails or has an invalid address stays uninitialized, so a later call tries it again.
	 */
	public void createAccessPointServices() {
		synchronized (lock) {
			EnvCreationStatus status = EnvCreationStatus.NOT_YET_TRIED_CREATION;
			EnvironmentProperties envProperties = null;
			final boolean thinModeEnabled = Config.isAccessPointUseThinMode();
			final boolean lancomUseTcpThinMode = Config.getLancomUseTcpThinMode();
			for (AccessPointInfo apInfo : accessPointInfos.values()) {
				if (apInfo.isServiceToBeInitialized() && !apInfo.isServiceInitialized()) {
					if (status == EnvCreationStatus.NOT_YET_TRIED_CREATION) {
						try {
							envProperties = new EnvironmentProperties(false);
							status = EnvCreationStatus.SUCCESS;
						} catch (InitializationException ie) {
							status = EnvCreationStatus.FAILURE;
						}
						// Without environment properties no local address can be resolved, so the
						// whole pass stops and every remaining record is left untouched.
						if (status == EnvCreationStatus.FAILURE) {
							return;
						}
					}
					try {
						// Replaces localhost in the stored address with the machine's IP address
						// taken from the environment properties.
						apInfo.setAddress(apInfo.getAddress().replace("localhost", envProperties.getIPAddress()));

						ServiceAddress newAddress = ServiceAddress.fromString(apInfo.getApAddress());
						if (newAddress.isValid()) {
							AccessPointService accessPointService;
							// LANCOM access points take their thin-mode setting from a separate
							// configuration flag; all other types use the general one.
							if (AccessPointTypeMapping.getType(apInfo.getAccessPointId()) == AccessPointType.LANCOM) {
								accessPointService = accessPointServiceController.createAccessPointService(apInfo.getAccessPointId(), newAddress, false, lancomUseTcpThinMode);
							} else {
								accessPointService = accessPointServiceController.createAccessPointService(apInfo.getAccessPointId(), newAddress, false, thinModeEnabled);
							}
							accessPoints.put(apInfo.getAccessPointId(), accessPointService);
							apInfo.setServiceInitialized(true);
							apInfo.setProtocol(accessPointService.getProtocol().getName());
						}
					} catch (MalformedURLException me) {
						logger.error("Failed to add access point %d at %s", apInfo.getAccessPointId(), apInfo.getApAddress());
						logger.logException(me);
					} catch (InitializationException exc) {
						logger.error("Failed to add access point %d at %s", apInfo.getAccessPointId(), apInfo.getApAddress());
						logger.logException(exc);
					}
				}
			}
		}
	}
	
	/**
	 * Creates an offline record for an unknown ID; for a known ID it rewrites both addresses only
	 * when the stored address differs from the given one, and it leaves any running service as it
	 * is.
	 */
	public void updateOfflineAccessPointAddress(int accessPointId, ServiceAddress serviceAddress, boolean canUpdate, boolean thinModeEnabled) {
		synchronized (lock) {
			AccessPointInfo apInfo = accessPointInfos.get(accessPointId);
			if (apInfo == null) {
				apInfo = AccessPointInfo.createOffline(accessPointId, accessPointServiceController.getServiceAddress(accessPointId, serviceAddress, thinModeEnabled), serviceAddress, accessPointServiceController.getManagementAddress(accessPointId, serviceAddress), canUpdate);
				accessPointInfos.put(accessPointId, apInfo);
			} else {
				String address = apInfo.getAddress();
				if (!address.equals(serviceAddress.toString())) {
					logger.info("Updating OFFLINE AccessPointInfo for AP-ID = %d.", accessPointId);
					apInfo.setAddress(accessPointServiceController.getServiceAddress(accessPointId, serviceAddress, thinModeEnabled).toString());
					apInfo.setApAddress(serviceAddress.toString());
				}
			}
		}
	}
	
	/**
	 * Replaces any existing service for the ID with a freshly created one, first creating an
	 * offline record if none exists.
	 */
	public void updateAccessPoint(AccessPointUpdate update) {
		int apId = update.getAccessPointId();
		synchronized (lock) {
			AccessPointInfo apInfo = accessPointInfos.get(apId);
			if (apInfo == null) {
				apInfo = AccessPointInfo.createOffline(apId, accessPointServiceController.getServiceAddress(apId, update.getServiceAddress(), update.isThinModeEnabled()), update.getServiceAddress(), accessPointServiceController.getManagementAddress(apId, update.getServiceAddress()), update.isAutoConfigEnabled());
				accessPointInfos.put(apId, apInfo);
			}
			apInfo.setServiceToBeInitialized(update.isServiceToBeInitialized());
			logger.info("Updating AccessPointService for AP-ID = %d.", apId);
			// The old service is shut down, dropped from the map and unregistered from the
			// controller before the new one is created.
			AccessPointService accessPointService = accessPoints.get(apId);
			if (accessPointService != null) {
				accessPointService.shutdown();
				accessPoints.remove(update.getAccessPointId());
				accessPointServiceController.removeAccessPoint(update.getAccessPointId());
			}
			try {
				accessPointService = accessPointServiceController.createAccessPointService(update.getAccessPointId(), update.getServiceAddress(), update.isPermanentlyOffline(), update.isThinModeEnabled());
				accessPoints.put(apId, accessPointService);
				apInfo.setServiceInitialized(true);
				apInfo.setProtocol(accessPointService.getProtocol().getName());
				apInfo.setAddress(accessPointServiceController.getServiceAddress(apId, update.getServiceAddress(), update.isThinModeEnabled()).toString());
				apInfo.setApAddress(update.getServiceAddress().toString());
				ServiceAddress managementAddress = accessPointServiceController.getManagementAddress(apId, update.getServiceAddress());
				// A null management address is stored as an empty string.
				apInfo.setManagementAddress(managementAddress != null ? managementAddress.toString() : "");
			} catch (InitializationException exc) {
				apInfo.setServiceInitialized(false);
				logger.error("Failed to add access point %d at %s",  apId, update.getServiceAddress());
				logger.logException(exc);
			}
		}
	}
	
	/**
	 * Stops and unregisters the service but keeps the record, marked OFFLINE, so the access point
	 * still shows up in queries; the controller is told to remove the ID even when no local
	 * service exists.
	 */
	public void removeAccessPointService(int accessPointId) {
		synchronized (lock) {
			AccessPointService accessPointService = accessPoints.get(accessPointId);
			if (accessPointService != null) {
				accessPointService.shutdown();
				accessPoints.remove(accessPointId);
			}
			accessPointServiceController.removeAccessPoint(accessPointId);
			AccessPointInfo accessPointInfo = accessPointInfos.get(accessPointId);
			if (accessPointInfo != null) {
				accessPointInfo.setConnectionStatus(ConnectionStatus.OFFLINE);
			}
		}
	}

	/**
	 * Unlike removeAccessPointService, this also drops the record, so the ID disappears from
	 * queries unless a discovery module reports it.
	 */
	public void removeAccessPoint(int accessPointId) {
		synchronized (lock) {
			AccessPointService accessPointService = accessPoints.remove(accessPointId);
			if (accessPointService != null) {
				accessPointService.shutdown();
			}
			accessPointInfos.remove(accessPointId);
			accessPointServiceController.removeAccessPoint(accessPointId);
		}
	}

	public HttpServiceClientConfiguration getHttpConfiguration() throws InitializationException {
		return accessPointServiceController.getHttpConfiguration();
	}

	public void setLocalPort(Integer apId, Integer port) {
		synchronized (lock) {
			AccessPointInfo info = accessPointInfos.get(apId);
			if (info != null) {
				info.setLocalPort(port);
			}
		}
	}
}
