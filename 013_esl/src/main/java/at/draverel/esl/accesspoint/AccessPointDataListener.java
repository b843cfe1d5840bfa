/*
 * Gathers the state of one access point behind a single object by splitting it across three
 * helpers: a wakeup-statistics listener for labels and join requests, an update-tasks listener,
 * and a service-status updater. The constructor registers each helper with the access point for
 * the events it handles, so the helpers are fed while the access point runs. Every query, parse,
 * timeout and update method here only forwards to one of those helpers. The public constructor
 * builds default helpers. The protected one takes the wakeup listener and the status updater from
 * the caller, while the update-tasks listener is always created here.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.ContentProducer;
import org.joda.time.DateTime;
import org.w3c.dom.Document;

/**
 * {@link AccessPointDataListener} provides access to the status of one specific access point.
 */
public class AccessPointDataListener implements AccessPointCommonDataListener {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointDataListener.class);
    /**
     * Receives the access point's wakeup, label and roaming-table events, and answers every label
     * and join-request query below.
     */
    private final AccessPointWakeupStatisticsListenerIF wakeupStatisticsListener;
    /**
     * Receives the access point's update-task events, and answers every update-task query and
     * parse call below.
     */
    private final AccessPointUpdateTasksListener updateTasksListener;
    /**
     * Receives update-task, roaming-table and access point events, and holds service status,
     * environment properties, connection and TLS state.
     */
    private final AccessPointThickServiceStatusUpdater serviceStatusListener;

    public AccessPointDataListener(final AccessPoint accessPoint,
                                   final AccessPointConfigurationManager configurationManager,
                                   final AccessPointSystemAttributes systemAttributes,
                                   final AccessPointRuntimeConfiguration runtimeConfiguration) throws InitializationException {
        // The status updater starts with OFFLINE when the access point reports it is initially
        // offline, and with ONLINE otherwise.
        this(accessPoint, configurationManager, systemAttributes, runtimeConfiguration,
                new AccessPointWakeupStatisticsListener(),
                new AccessPointThickServiceStatusUpdater(configurationManager, systemAttributes, runtimeConfiguration,
                        (accessPoint.isInitiallyOffline()) ? ConnectionStatus.OFFLINE :
                                ConnectionStatus.ONLINE));
    }

    /**
     * Each helper is stored in its field before it is registered, so a field is never null once
     * the access point can call back.
     */
    protected AccessPointDataListener(final AccessPoint accessPoint,
                                      final AccessPointConfigurationManager configurationManager,
                                      final AccessPointSystemAttributes systemAttributes,
                                      final AccessPointRuntimeConfiguration runtimeConfiguration,
                                      final AccessPointWakeupStatisticsListenerIF wakeupStatisticsListener,
                                      final AccessPointThickServiceStatusUpdater serviceStatusListener)
            throws InitializationException {

        this.wakeupStatisticsListener = wakeupStatisticsListener;
        accessPoint.registerWakeupListener(this.wakeupStatisticsListener);
        accessPoint.registerLabelEventListener(this.wakeupStatisticsListener);
        // Both the wakeup listener here and the status updater below register as roaming-table
        // listeners, so each roaming-table event reaches both.
        accessPoint.registerRoamingTableListener(this.wakeupStatisticsListener);

        // Unlike the other two helpers, this one cannot be injected, and subclasses get the
        // default instance.
        this.updateTasksListener = new AccessPointUpdateTasksListener();
        accessPoint.registerAccessPointUpdateTaskListener(this.updateTasksListener);

        this.serviceStatusListener = serviceStatusListener;
        accessPoint.registerUpdateTaskListener(this.serviceStatusListener);
        accessPoint.registerRoamingTableListener(this.serviceStatusListener);
        accessPoint.registerAccessPointEventListener(this.serviceStatusListener);
    }

    /**
     * The factory passes its TCP control-channel task to this setter and to the daemon info setter
     * below, so the status updater can read channel and daemon state.
     */
    public void setChannelStatusProvider(final ChannelStatusProvider channelStatusProvider) {
        serviceStatusListener.setChannelStatusProvider(channelStatusProvider);
    }

    public void setDaemonInfoProvider(final DaemonInfoProvider daemonInfoProvider) {
        serviceStatusListener.setDaemonInfoProvider(daemonInfoProvider);
    }

    public List<ExternalUpdateTask> parseUpdateTasks(final InputStream inputStream) throws SerializeException {
        return updateTasksListener.parseUpdateTasks(inputStream);
    }

    /**
     * The remote host name and address go to the status updater with the stream, not just the XML
     * content.
     */
    public InternalRoamingTable parseRoamingTable(final InputStream inputStream, final String remoteHostName,
                                                  final String remoteHostAddress) throws SerializeException {
        return serviceStatusListener.parseRoamingTable(inputStream, remoteHostName, remoteHostAddress);
    }

    public boolean isAcceptAllLabels() {
        return wakeupStatisticsListener.isAcceptAllLabels();
    }

    public Collection<JoinRequest> getAllJoinRequests() {
        return wakeupStatisticsListener.getAllJoinRequests();
    }

    public Document getAllJoinRequestsDocument() {
        return wakeupStatisticsListener.getAllJoinRequestsDocument();
    }

    /**
     * Passes 0 as the time window, which matches calling the two-argument overload with
     * withinSeconds set to 0.
     */
    public Document getJoinRequestsWithJoinStatusDocument(final JoinStatus joinStatus) {
        return wakeupStatisticsListener.getJoinRequestsWithJoinStatusDocument(joinStatus, 0);
    }

    public Document getJoinRequestsWithJoinStatusDocument(final JoinStatus joinStatus, final int withinSeconds) {
        return wakeupStatisticsListener.getJoinRequestsWithJoinStatusDocument(joinStatus, withinSeconds);
    }

    public Document getLabelEventsDocument() {
        return wakeupStatisticsListener.getLabelEventsDocument();
    }

    public Document getAssignedLabelsDocument() {
        return wakeupStatisticsListener.getAssignedLabelsDocument();
    }

    public Document getLabelsWithConnectionStatusDocument(final ConnectionStatus connectionStatus) {
        // Always passes false as the second argument, so callers of this overload cannot set that
        // flag.
        return wakeupStatisticsListener.getLabelsWithConnectionStatusDocument(connectionStatus, false);
    }

    public Document getLabelsLastSeenWithinSecondsDocument(final int lastSeenWithinSeconds) {
        return wakeupStatisticsListener.getLabelsLastSeenWithinSecondsDocument(lastSeenWithinSeconds);
    }

    public Document getLabelDocument(final Address labelAddress) {
        return wakeupStatisticsListener.getLabelDocument(labelAddress);
    }

    /**
     * The caller supplies the time and validity window, so one clock reading can be shared by
     * several timeout calls.
     */
    public void timeoutLabelEvents(final DateTime now, final int validTimeInMinutes) {
        wakeupStatisticsListener.timeoutLabelEvents(now, validTimeInMinutes);
    }

    public List<ExternalUpdateTask> getUpdateTasks(final Collection<UUID> taskIds) {
        return updateTasksListener.getUpdateTasks(taskIds);
    }

    public List<ExternalUpdateTask> getAllUpdateTasks() {
        return updateTasksListener.getAllUpdateTasks();
    }

    /**
     * Returns the tasks the listener judges timed out at the given time, so a caller can act on
     * them, for example by removing them from a queue.
     */
    public List<ExternalUpdateTask> getTimedOutUpdateTasks(final DateTime now, final int validTimeInMinutes) {
        return updateTasksListener.getTimedOutUpdateTasks(now, validTimeInMinutes);
    }

    public Document getAllUpdateTasksDocument() {
        return updateTasksListener.getAllUpdateTasksDocument();
    }

    public Document getFinishedUpdateTasksDocument() {
        return updateTasksListener.getFinishedUpdateTasksDocument();
    }

    public Document getUpdateTaskDocument(final UUID taskId) {
        return updateTasksListener.getUpdateTaskDocument(taskId);
    }

    @Override
    public Document getServiceStatusDocument() {
        return serviceStatusListener.getServiceStatusDocument();
    }

    @Override
    public ServiceStatus getServiceStatus() {
        return serviceStatusListener.getServiceStatus();
    }

    @Override
    public void updateServiceStatus(final boolean fullUpdate) {
        serviceStatusListener.update(fullUpdate, DateTime.now());
    }

    @Override
    public EnvironmentProperties getEnvironmentProperties() {
        return serviceStatusListener.getEnvironmentProperties();
    }

    /**
     * Connection and TLS changes go only to the status updater, so they show up in later service
     * status documents.
     */
    public void updateConnectionStatus(final ConnectionStatus connectionStatus) {
        serviceStatusListener.connectionStatusChanged(connectionStatus);
    }

    public void updateProtocolUsingTLS(final boolean protocolUsingTLS) {
        serviceStatusListener.protocolTLSStatusChanged(protocolUsingTLS);
    }

    /**
     * These three getters let the factory register the same helper instances with other
     * components, such as the request queue and the timeout tasks.
     */
    public AccessPointWakeupStatisticsListenerIF getWakeupStatisticsListener() {
        return wakeupStatisticsListener;
    }

    public AccessPointUpdateTasksListener getUpdateTasksListener() {
        return updateTasksListener;
    }

    public AccessPointThickServiceStatusUpdater getServiceStatusListener() {
        return serviceStatusListener;
    }

    public ContentProducer getRegisteredLabelsContentProducer(final String stylesheet) {
        return serviceStatusListener.getRegisteredLabelsContentProducer(stylesheet);
    }

    /**
     * Periodic entry point that lets the caller pass a time, while updateServiceStatus uses the
     * current time.
     */
    @Override
    public void update(final boolean fullUpdate, final DateTime now) {
        serviceStatusListener.update(fullUpdate, now);
    }
}
