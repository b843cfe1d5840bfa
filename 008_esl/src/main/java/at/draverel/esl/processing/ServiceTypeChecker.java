package at.draverel.esl.processing;

import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;

/**
 * An utility to detect the type of an ESL service.
 */
public class ServiceTypeChecker implements AccessPointReplyCallback {
    
    static ESLLogger logger = ESLLogger.getLogger(ServiceTypeChecker.class);
    
    /**
     * Fallback ports, tried in this order once the configured address fails to answer.
     */
    private final int[] ports = new int[] {8000, 8080};
    
    private static final boolean DEFAULT_IS_ACCESSPOINT = true;
    
    /**
     * Stays true unless a status names an "ESL Service" or the access point query fails.
     */
    private boolean isAccessPoint = DEFAULT_IS_ACCESSPOINT;
    private boolean queryFinished;
    private String connectionString;
    private String serviceName;
    private ServiceAddress serviceAddress;
    
    /**
     * Creates a new service type checker. For correct detection of the type call {@link #checkType()}.
     * 
     * @param connectionString the connection string of the service that should be checked
     * @throws InitializationException if the connection string is invalid
     */
    public ServiceTypeChecker(String connectionString) throws InitializationException {
        this.connectionString = connectionString;
        try {
            // Holds the given address until a status query succeeds; then it holds the address
            // that answered.
            serviceAddress = ServiceAddress.fromString(connectionString);
        } catch (MalformedURLException exc) {
            throw new InitializationException(exc);
        }
    }
    
    /**
     * Creates a new service type checker. For correct detection of the type call {@link #checkType()}.
     * 
     * @param serviceAddress address of the service to check
     * @throws InitializationException if the service address is invalid
     */
    public ServiceTypeChecker(ServiceAddress serviceAddress) throws InitializationException {
        // The address is parsed again from its connection string, so an unparsable string raises
        // InitializationException here too.
        this(serviceAddress.getConnectionString());
    }
    
    /**
     * Checks the type of service through sending and receiving a service status request. 
     */
    public void checkType() throws Exception {
        // Parsed from the original string on every call, so port retries always start from the
        // configured host and credentials.
        ServiceAddress currentServiceAddress = ServiceAddress.fromString(this.connectionString);
        ServiceClient serviceClient = new ServiceClient(currentServiceAddress);
        
        try {
            queryServiceStatus(serviceClient, currentServiceAddress);
        } catch (Exception exc) {
            logger.info("Could not connect to service. Trying different port...");
            // A non-null name means a status was already recorded before the exception, so no
            // other port is tried.
            if (serviceName == null) {
                // The loop visits every port. Once one answers, queryServiceStatus does nothing
                // for the rest, so the first answering port wins.
                for (int port : ports) {
                    currentServiceAddress = new ServiceAddress(
                            currentServiceAddress.useSSL(),
                            currentServiceAddress.getHost(),
                            port,
                            currentServiceAddress.getUsername(),
                            currentServiceAddress.getPassword());
                    serviceClient = new ServiceClient(currentServiceAddress);
                    try {
                        queryServiceStatus(serviceClient, currentServiceAddress);
                    } catch (Exception exc2) {
                        logger.info("Could not connect to service with port %d", port);
                    }
                }
            }
        }
        // Set even when no port answered. Exceptions from parsing or client creation above
        // propagate first and leave it false.
        queryFinished = true;
    }
    
    private void queryServiceStatus(ServiceClient serviceClient, ServiceAddress serviceAddress) throws WebserviceException, SerializeException, IOException {
        if (serviceName == null) {
            // Without credentials in the address, "admin" is used as both username and password.
            serviceClient.setCredentials((serviceAddress.hasCredentials() ? serviceAddress.getUsername() : "admin"),
                    (serviceAddress.hasCredentials() ? serviceAddress.getPassword() : "admin"));
            serviceClient.queryServiceStatus();
            receivedServiceStatus(serviceClient.getServiceStatus());
            // The address is kept only after the status was received without an exception.
            this.serviceAddress = serviceAddress;
        }
    }
    
    /**
     * @return the address of the service that answered the status query, or the initially given address if no
     *         service answered
     *         
     * @see #checkType()
     */
    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }
    
    /**
     * Returns whether the service checked is of the type "access point" or not.
     * <p>
     * Note: The check does not differentiate between types of access points. It will always return true if the checked
     * service is an access point.
     *
     * @return true, if the service is access point; false otherwise
     *         
     * @see #isQueryFinished()
     */
    public boolean isAccessPoint() {
        return isAccessPoint;
    }
    
    /**
     * @return true if the check has been completed; false otherwise.
     */
    public boolean isQueryFinished() {
        return queryFinished;
    }
    
    @Override
    public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics) {
        // ignore
    }
    
    @Override
    public void processServiceStatus(AccessPointService accessPoint, AccessPointServiceStatus serviceStatus) {
        receivedServiceStatus(serviceStatus.getServiceStatus());
    }

    @Override
    public void processLabelEvents(int eventId, Collection<LabelEvent> labelEvents) {
        // ignore
    }

    @Override
    public void processJoinRequests(Collection<JoinRequest> joinRequests) {
        // ignore
    }

    @Override
    public void failedToQueryAccessPoint(AccessPointService accessPoint) {
        // A failed access point query counts as "not an access point".
        isAccessPoint = false;
    }

    @Override
    public void processUpdateTasks(int eventId, Collection<ExternalUpdateTask> receivedUpdateTasks) throws DatasetException {
        // ignore
    }
    
    private void receivedServiceStatus(ServiceStatus serviceStatus) {
        if (serviceStatus != null) {
            this.serviceName = serviceStatus.getServiceName();
            // Names other than these two leave isAccessPoint unchanged.
            if (serviceName.equals("Access Point")) {
                isAccessPoint = true;
            } else if (serviceName.equals("ESL Service")) {
                isAccessPoint = false;
            }
        }
    }
    
}
