package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.HttpServiceClientConfiguration;

/**
 * Creates and removes access point services and supplies their addresses and HTTP client settings.
 */
public interface AccessPointServiceController extends Shutdownable {
    /**
     * Returns the address that should be used when communicating with an AP service
     */
    ServiceAddress getServiceAddress(
            int accessPointId,
            ServiceAddress accessPointAddress,
            boolean thinModeEnabled
    );

    /**
     * Creates (if required) a (integrated) service client that can be used to communicate with an AP service
     */
    AccessPointService createAccessPointService(
            int accessPointId,
            ServiceAddress serviceAddress,
            boolean isPermanentlyOffline,
            boolean isThinModeEnabled
    ) throws InitializationException;

    /**
     * Stops and releases whatever createAccessPointService set up for this id.
     */
    void removeAccessPoint(int accessPointId);

    /**
     * TLS settings used by HTTP clients that talk to access point services.
     */
    HttpServiceClientConfiguration getHttpConfiguration() throws InitializationException;

    /**
     * Address used to manage the access point itself, which can differ from its service address.
     */
    ServiceAddress getManagementAddress(int accessPointId, ServiceAddress serviceAddress);
}
