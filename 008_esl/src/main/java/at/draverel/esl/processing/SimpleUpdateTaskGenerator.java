/*
 * Wraps one of two UpdateTaskGenerator implementations, chosen at construction, and forwards every
 * interface call to it unchanged. The connection-string constructor runs a ServiceTypeChecker
 * first. It then builds either a direct access point generator
 * (SimpleAccessPointUpdateTaskGenerator) or a generator that goes through an ESL server
 * (SimpleESLServerProcessing). The host/port constructor skips the checker and always builds the
 * server variant with the default credentials. After construction, all processing state lives in
 * the delegate, so callers register listeners, add tasks and call start or shutdown exactly as
 * they would on the delegate itself.
 */
package at.draverel.esl.processing;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class SimpleUpdateTaskGenerator implements UpdateTaskGenerator {

    /**
     * Fallback credentials, used by initializeServer when the service address has none and always
     * by the host/port constructor.
     */
    public final static String DEFAULT_USERNAME = "admin";
    public final static String DEFAULT_PASSWORD = "admin";

    /**
     * Delegate that receives every forwarded call. Exactly one constructor path assigns it, and no
     * override checks it for null.
     */
    private UpdateTaskGenerator updateTaskGenerator;

    /**
     * Both flags reach only the access point generator in initializeAccessPoint; the server path
     * ignores them.
     */
    private boolean sendAcceptAllLabels = false;
    private boolean runInBackground = true;

    /**
     * With the host/port constructor this keeps its default true and serviceAddress stays null,
     * although that path builds a server delegate.
     */
    private boolean isAccessPoint = true;
    private ServiceAddress serviceAddress;

    /**
     * Runs in the background and does not send accept-all labels.
     */
    public SimpleUpdateTaskGenerator(String connectionString) throws InitializationException {
        this(connectionString, true, false);
    }

    /**
     * The flags are stored first because initializeAccessPoint reads them from the fields.
     * isAccessPoint and serviceAddress can only be read after checkType has run.
     */
    public SimpleUpdateTaskGenerator(String connectionString, boolean runInBackground, boolean sendAcceptAllLabels) throws InitializationException {
        this.runInBackground = runInBackground;
        this.sendAcceptAllLabels = sendAcceptAllLabels;

        ServiceTypeChecker serviceTypeChecker = new ServiceTypeChecker(connectionString);
        try {
            serviceTypeChecker.checkType();
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }

        this.isAccessPoint = serviceTypeChecker.isAccessPoint();
        this.serviceAddress = serviceTypeChecker.getServiceAddress();

        // The checker's verdict picks the delegate; exceptions from either initializer propagate
        // unwrapped.
        if (isAccessPoint) {
            initializeAccessPoint(serviceAddress);
        } else {
            initializeServer(serviceAddress);
        }
    }

    /**
     * Bypasses the service type check entirely. It passes the same trailing 0, true, false as
     * initializeServer, but with fixed default credentials.
     */
    public SimpleUpdateTaskGenerator(String host, int port, boolean useSSL) throws InitializationException {
        this.updateTaskGenerator = new SimpleESLServerProcessing(host, port, useSSL,
                                                    DEFAULT_USERNAME,
                                                    DEFAULT_PASSWORD,
                                                    0, true, false);
    }

    /**
     * Passes the whole connection string, not host and port, together with the two flags given to
     * the constructor.
     */
    private void initializeAccessPoint(ServiceAddress serviceAddress) throws InitializationException {
        //Here we create a new direct access point connection
        this.updateTaskGenerator = new SimpleAccessPointUpdateTaskGenerator(serviceAddress.getConnectionString(), 0,
                                                                                runInBackground, sendAcceptAllLabels);
    }

    /**
     * Username and password come from the address only when hasCredentials() is true; otherwise
     * both fall back together to the defaults. For example, an address without credentials
     * connects with DEFAULT_USERNAME and DEFAULT_PASSWORD.
     */
    private void initializeServer(ServiceAddress serviceAddress)  throws InitializationException {
        //Here we create an access point connection via an ESL Server
        this.updateTaskGenerator = new SimpleESLServerProcessing(serviceAddress.getHost(), serviceAddress.getPort(), serviceAddress.useSSL(),
                                                                    serviceAddress.hasCredentials() ? serviceAddress.getUsername() : DEFAULT_USERNAME,
                                                                    serviceAddress.hasCredentials() ? serviceAddress.getPassword() : DEFAULT_PASSWORD,
                                                                    0, true, false);
    }

    /**
     * Like every override below, this hands its arguments straight to the delegate and returns its
     * result, with no local state or checks.
     */
    @Override
    public void taskGenerated(Collection<? extends Task> task, int retryCount) {
        updateTaskGenerator.taskGenerated(task, retryCount);
    }

    @Override
    public int getCurrentPingIntervalInMinutes() {
        return updateTaskGenerator.getCurrentPingIntervalInMinutes();
    }

    @Override
    public void removeAllLabelsFromAccessPoint() {
        updateTaskGenerator.removeAllLabelsFromAccessPoint();
    }

    @Override
    public void removeAllWaitingTasksFromAccessPoint() {
        updateTaskGenerator.removeAllWaitingTasksFromAccessPoint();
    }

    @Override
    public void start() {
        updateTaskGenerator.start();
    }

    @Override
    public void shutdown() {
        updateTaskGenerator.shutdown();
    }

    @Override
    public Collection<Task> getWaitingTasks() {
        return updateTaskGenerator.getWaitingTasks();
    }

    @Override
    public void setLabelsForSendingRoamingTable(List<Address> addresses, boolean forceSendRoamingTable) {
        updateTaskGenerator.setLabelsForSendingRoamingTable(addresses, forceSendRoamingTable);
    }

    @Override
    public void addTasks(Collection<? extends Task> tasks) {
        this.updateTaskGenerator.addTasks(tasks);
    }

    @Override
    public void setPingIntervalInMinutes(int pingIntervalInMinutes) {
        this.updateTaskGenerator.setPingIntervalInMinutes(pingIntervalInMinutes);
    }

    @Override
    public void setRoamingValidTimeInMinutes(int roamingValidTimeInMinutes) {
        this.updateTaskGenerator.setRoamingValidTimeInMinutes(roamingValidTimeInMinutes);
    }

    @Override
    public Task getTaskForTaskId(UUID taskId) {
        return updateTaskGenerator.getTaskForTaskId(taskId);
    }

    /**
     * Reports the checker's result from the connection-string constructor; after the host/port
     * constructor it is always true.
     */
    public boolean isAccessPoint() {
        return isAccessPoint;
    }

    /**
     * Null when the host/port constructor was used, since no checker ran.
     */
    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    @Override
    public void setRunWithoutTasks(boolean runWithoutTasks) {
        updateTaskGenerator.setRunWithoutTasks(runWithoutTasks);
    }

    @Override
    public boolean isFinished() {
        return updateTaskGenerator.isFinished();
    }

    @Override
    public void registerUpdateTaskListener(UpdateTaskListener listener) {
        updateTaskGenerator.registerUpdateTaskListener(listener);
    }

    @Override
    public void unregisterUpdateTaskListener(UpdateTaskListener listener) {
        updateTaskGenerator.unregisterUpdateTaskListener(listener);
    }

    @Override
    public void registerWakeupListener(WakeupListener listener) {
        updateTaskGenerator.registerWakeupListener(listener);
    }

    @Override
    public void unregisterWakeupListener(WakeupListener listener) {
        updateTaskGenerator.unregisterWakeupListener(listener);
    }

    @Override
    public void notifyReceivedWakeup(WakeupStatistic wakeupStatistic) {
        updateTaskGenerator.notifyReceivedWakeup(wakeupStatistic);
    }

    @Override
    public void notifyReceivedJoinRequest(JoinRequest joinRequest) {
        updateTaskGenerator.notifyReceivedJoinRequest(joinRequest);
    }

    @Override
    public void unregisterServiceStatusListener(ServiceStatusListener listener) {
        updateTaskGenerator.unregisterServiceStatusListener(listener);
    }

    @Override
    public void registerServiceStatusListener(ServiceStatusListener listener) {
        updateTaskGenerator.registerServiceStatusListener(listener);
    }

    @Override
    public void unregisterAddTaskListener(AddTaskListener listener) {
        updateTaskGenerator.unregisterAddTaskListener(listener);
    }

    @Override
    public void registerAddTaskListener(AddTaskListener listener) {
        updateTaskGenerator.registerAddTaskListener(listener);
    }

    @Override
    public void unregisterTaskErrorListener(TaskErrorListener listener) {
        updateTaskGenerator.unregisterTaskErrorListener(listener);
    }

    @Override
    public void registerTaskErrorListener(TaskErrorListener listener) {
        updateTaskGenerator.registerTaskErrorListener(listener);
    }

    @Override
    public void unregisterTaskAbortedListener(TaskAbortedListener listener) {
        updateTaskGenerator.unregisterTaskAbortedListener(listener);
    }

    @Override
    public void registerTaskAbortedListener(TaskAbortedListener listener) {
        updateTaskGenerator.registerTaskAbortedListener(listener);
    }

    /**
     * Forwarded unchanged, like abortTasks and the listener registrations, so any limits or
     * validation are the delegate's.
     */
    @Override
    public void setProcessingIterations(int maxProcessingIterations) {
        this.updateTaskGenerator.setProcessingIterations(maxProcessingIterations);
    }

    @Override
    public void registerLabelInfoListener(LabelInfoListener listener) {
        updateTaskGenerator.registerLabelInfoListener(listener);
    }

    @Override
    public void unregisterLabelInfoListener(LabelInfoListener listener) {
        updateTaskGenerator.unregisterLabelInfoListener(listener);
    }

    @Override
    public void abortTasks(Collection<UUID> taskIds) {
        this.updateTaskGenerator.abortTasks(taskIds);
    }

}
