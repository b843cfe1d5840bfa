/*
 * Keeps per-access-point service clients for auto configuration, so an access point's status can
 * be queried at a possibly new address. updateAccessPointInfo first uses the dataset's existing
 * service, and it creates or reuses a cached client only when the dataset has none for that ID or
 * its address differs. The status reply is handled by an AccessPointServiceStatusReplyCallback
 * built for the given info. Cached clients are shut down when they are replaced, when the
 * dataset's service is used instead, or on shutdown. After shutdown, no new client can be created.
 * The services map and the finished flag are guarded by synchronizing on the map.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.accesspoint.AccessPointServiceStatusReplyCallback;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;

import java.util.HashMap;
import java.util.Map;

public class AutoConfigurationAccessPointServiceCache implements Shutdownable {
	private final AccessPointInfoDataset accessPointInfoDataset;
	
	private final Map<Integer, AccessPointService> services = new HashMap<>();
	
	/**
	 * Set only by shutdown, and read under the services lock.
	 */
	private boolean finished = false;
	
	
	
	// TODO create concept of cleaning stale access point services
	
	
	public AutoConfigurationAccessPointServiceCache(AccessPointInfoDataset accessPointInfoDataset) {
		this.accessPointInfoDataset = accessPointInfoDataset;
	}
	
	
	
	public void updateAccessPointInfo(AccessPointInfo accessPointInfo, ServiceAddress serviceAddress) throws InitializationException {
		AccessPointService accessPointService = getAccessPointService(accessPointInfo, serviceAddress);
		
		AccessPointServiceStatusReplyCallback callback = new AccessPointServiceStatusReplyCallback(accessPointInfo);
		
		accessPointService.queryServiceStatus(callback);
	}
	
	private AccessPointService getAccessPointService(AccessPointInfo accessPointInfo, ServiceAddress serviceAddress) throws InitializationException {
		AccessPointService accessPointService = accessPointInfoDataset.getService(accessPointInfo.getAccessPointId());
		
		// When the dataset's service matches the address, it is used, and any cached client for
		// that ID is shut down and discarded.
		if (accessPointService == null || ! isAddressEqual(accessPointService, serviceAddress)) {
			accessPointService = getOrCreateService(accessPointInfo, serviceAddress);
		} else {
			removeService(accessPointInfo.getAccessPointId());
		}
		
		return accessPointService;
	}
	
	private AccessPointService getOrCreateService(AccessPointInfo accessPointInfo, ServiceAddress serviceAddress) throws InitializationException {
		synchronized(services) {
			// After shutdown, creating a client fails instead of adding to a closed cache.
			if (finished) {
				throw new InitializationException("Auto Configuration already stopped");
			} else if (services.containsKey(accessPointInfo.getAccessPointId()) && 
					   isAddressEqual(services.get(accessPointInfo.getAccessPointId()), serviceAddress)) {
				return services.get(accessPointInfo.getAccessPointId());
			} else {
				removeService(accessPointInfo.getAccessPointId());
				
				AccessPointService accessPointService = new AccessPointServiceClient(accessPointInfo.getAccessPointId(), serviceAddress, accessPointInfoDataset.getHttpConfiguration(), false, false);
				services.put(accessPointInfo.getAccessPointId(), accessPointService);
				
				return accessPointService;
			}
		}
	}
	
	private boolean isAddressEqual(AccessPointService accessPointService, ServiceAddress serviceAddress) {
		// Addresses are compared by connection string only.
		return accessPointService.getServiceAddress().getConnectionString().equals(serviceAddress.getConnectionString());
	}
	
	private void removeService(Integer accessPointId) {
		synchronized(services) {
			AccessPointService accessPointService = services.remove(accessPointId);
			
			if (accessPointService != null) {
				accessPointService.shutdown();
			}
		}
	}
	
	@Override
	public void shutdown() {
		synchronized(services) {
			// Setting the flag under the lock makes any later getOrCreateService throw rather than
			// add a client after the cache has been emptied.
			finished = true;
			
			for (AccessPointService service : services.values()) {
				service.shutdown();
			}
			
			services.clear();
		}
	}
}
