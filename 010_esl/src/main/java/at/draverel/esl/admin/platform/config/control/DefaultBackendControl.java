/*
 * Turns backend requests into task records in PlatformStorage. Depending on the asynchronous flag
 * fixed at construction, it either returns SCHEDULED at once or waits by repeatedly querying the
 * stored task until it reports finished. Public operations choose one of three wait policies
 * (default 15 seconds, 120 seconds, or no limit) through the protected addBackendTask helpers,
 * which subclasses reuse for their own tasks. Configuration changes pass through
 * generateBackendTasks, which subclasses extend, and are then stored or executed one after
 * another. Reads of tasks and configuration go straight to storage.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DefaultBackendControl implements BackendControl {
    static ESLLogger logger = ESLLogger.getLogger(DefaultBackendControl.class);

    /**
     * Default wait for a synchronously executed task, also applied to each task of a configuration
     * change batch.
     */
    protected static final int TASK_TIMEOUT_IN_SECONDS = 15;
    /**
     * Wait used for factory resets and the subclasses' longer-running tasks.
     */
    protected static final int LONGER_TASK_TIMEOUT_IN_SECONDS = 120;

    private final PlatformStorage storage;
    /**
     * Decides, per instance, whether the helpers await tasks. applyAllConfigurations,
     * initProvisioningCertificate and initSoftwareUpdateAsync do not follow it.
     */
    private final boolean asynchronous;

    public DefaultBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws InitializationException {
        this.storage = platformStorage;
        this.asynchronous = asynchronous;
    }

    /**
     * The subclass override of generateBackendTasks decides which keys count, and the result is
     * stored or run as one batch. An empty map produces no task and still returns SUCCESSFUL, or
     * SCHEDULED in asynchronous mode.
     */
    @Override
    public BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws SerializeException {
        return addBackendTasks(generateBackendTasks(configurationChanges));
    }

    @Override
    public BackendTaskStatus applyAllConfigurations() throws SerializeException {
        // Passes true explicitly, so this task is only stored and SCHEDULED is returned, even on a
        // synchronous instance.
        return addBackendTask(new BackendTaskInfo("ApplyConfigurationTask"), true);
    }

    /**
     * Handles the configuration classes common to every platform; subclass overrides call this
     * after adding their own tasks. Only the date-time and time-zone tasks carry the map value as
     * argument: a DateTimeConfiguration key with value v gives DateTimeTask with argument v.
     */
    protected List<BackendTaskInfo> generateBackendTasks(Map<Class<?>, String> configurationChanges) {
        List<BackendTaskInfo> tasks = new ArrayList<BackendTaskInfo>(configurationChanges.size());
        for (Class<?> configurationChange : configurationChanges.keySet()) {
            if (configurationChange == TimesyncConfiguration.class) {
                tasks.add(new BackendTaskInfo("TimesyncTask"));
            } else if (configurationChange == LoggingConfiguration.class) {
                tasks.add(new BackendTaskInfo("LoggingTask"));
            } else if (configurationChange == DateTimeConfiguration.class) {
                tasks.add(new BackendTaskInfo("DateTimeTask", configurationChanges.get(configurationChange)));
            } else if (configurationChange == TimeZoneConfiguration.class) {
                tasks.add(new BackendTaskInfo("TimeZoneTask", configurationChanges.get(configurationChange)));
            } else if (configurationChange == SSLConfiguration.class) {
                tasks.add(new BackendTaskInfo("SSLTask"));
            } else if (configurationChange == WebserviceConfiguration.class) {
                tasks.add(new BackendTaskInfo("WebserviceTask"));
            } else if (configurationChange == TrustStoreConfiguration.class) {
                tasks.add(new BackendTaskInfo("TrustStoreTask"));
            }
        }

        return tasks;
    }

    @Override
    public BackendTaskStatus initSystemShutdown() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SystemShutdownTask"));
    }

    @Override
    public BackendTaskStatus initSystemReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SystemRebootTask"));
    }

    @Override
    public BackendTaskStatus initServiceRestart() throws SerializeException {
        // Service restart is awaited without a limit in synchronous mode.
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("ServiceRestartTask"));
    }

    @Override
    public BackendTaskStatus initServiceShutdown() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ServiceShutdownTask"));
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaults() throws SerializeException {
        return addBackendTaskWithTimeout(new BackendTaskInfo("FactoryResetTask"),
                LONGER_TASK_TIMEOUT_IN_SECONDS);
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() throws SerializeException {
        return addBackendTaskWithTimeout(new BackendTaskInfo("FactoryResetAndRebootTask"),
                LONGER_TASK_TIMEOUT_IN_SECONDS);
    }

    @Override
    public BackendTaskStatus initSoftwareUpdateAndReboot(String updatePackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SoftwareUpdateAndRebootTask", updatePackageFilename));
    }

    @Override
    public BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SoftwareUpdateTask", updatePackageFilename));
    }

    @Override
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException {
        // Stores the same task type as initSoftwareUpdateAndReboot but returns the storage id and
        // never waits, whatever the asynchronous flag.
        return scheduleAndReturnBackendTask(new BackendTaskInfo("SoftwareUpdateAndRebootTask",
                updatePackageFilename));
    }

    @Override
    public BackendTaskStatus initImageInitialization() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ImageInitializationTask"));
    }

    @Override
    public BackendTaskStatus initConfigurationUpdate(String configurationFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ConfigurationUpdateTask", configurationFilename));
    }

    @Override
    public BackendTaskStatus initVPNConfigurationAndReboot(String configurationPackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("VPNConfigurationAndRebootTask",
                configurationPackageFilename));
    }

    @Override
    public BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearVPNConfigurationAndRebootTask"));
    }

    /**
     * Runs synchronously with the 15-second limit regardless of the instance flag. The resulting
     * status, including TIMEOUT, is discarded.
     */
    public void initProvisioningCertificate() throws SerializeException {
        addBackendTask(new BackendTaskInfo("ProvisioningCertificateExecutableTask"),
                false, true, TASK_TIMEOUT_IN_SECONDS);
    }

    private BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo, boolean asynchronous) throws SerializeException {
        return addBackendTask(taskInfo, asynchronous, true);
    }

    private BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo, boolean asynchronous, boolean withTimeout)
            throws SerializeException {
        return addBackendTask(taskInfo, asynchronous, withTimeout, TASK_TIMEOUT_IN_SECONDS);
    }

    /**
     * All the overloads end here to resolve the flags. When asynchronous is true the task is only
     * stored, so withTimeout and timeoutInSeconds then have no effect.
     */
    private BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo, boolean asynchronous, boolean withTimeout,
                                             int timeoutInSeconds) throws SerializeException {
        if (asynchronous) {
            return scheduleBackendTask(taskInfo);
        } else {
            return executeBackendTask(taskInfo, withTimeout, timeoutInSeconds);
        }
    }


    /**
     * Protected entry points for subclasses. All use the instance's asynchronous flag and differ
     * only in the wait policy: the default 15-second limit here, no limit in the next, a
     * caller-given limit in the third.
     */
    protected BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return addBackendTask(taskInfo, asynchronous);
    }

    protected BackendTaskStatus addBackendTaskWithoutTimeout(BackendTaskInfo taskInfo) throws SerializeException {
        return addBackendTask(taskInfo, asynchronous, false);
    }

    protected BackendTaskStatus addBackendTaskWithTimeout(BackendTaskInfo taskInfo, int timeoutInSeconds)
            throws SerializeException {
        return addBackendTask(taskInfo, asynchronous, true, timeoutInSeconds);
    }

    /**
     * In synchronous mode each task is awaited in turn with the default limit, so n tasks may
     * block for up to about n times 15 seconds. The returned status is that of the last task that
     * was not SUCCESSFUL: statuses SUCCESSFUL, TIMEOUT, SUCCESSFUL give TIMEOUT.
     */
    private BackendTaskStatus addBackendTasks(List<BackendTaskInfo> tasks) throws SerializeException {
        if (asynchronous) {
            for (BackendTaskInfo taskInfo : tasks) {
                scheduleBackendTask(taskInfo);
            }
            // Individual scheduling results are not inspected, since storing a task always yields
            // SCHEDULED.
            return BackendTaskStatus.SCHEDULED;
        } else {
            BackendTaskStatus returnStatus = BackendTaskStatus.SUCCESSFUL;
            for (BackendTaskInfo taskInfo : tasks) {
                BackendTaskStatus taskStatus = executeBackendTask(taskInfo);
                if (taskStatus != BackendTaskStatus.SUCCESSFUL) {
                    returnStatus = taskStatus;
                }
            }
            return returnStatus;
        }
    }

    /**
     * Scheduling only stores the task; the id returned by insertTask is dropped here.
     */
    private BackendTaskStatus scheduleBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        storage.insertTask(taskInfo);
        return BackendTaskStatus.SCHEDULED;
    }

    /**
     * Returns the id assigned by storage, which executeBackendTask also uses to query the task.
     */
    private long scheduleAndReturnBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return storage.insertTask(taskInfo);
    }

    private BackendTaskStatus executeBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return executeBackendTask(taskInfo, true, TASK_TIMEOUT_IN_SECONDS);
    }

    private BackendTaskStatus executeBackendTask(BackendTaskInfo taskInfo, boolean withTimeout, int timeoutInSeconds)
            throws SerializeException {
        // Inserts the task, then polls the storage until it is finished or the timeout has passed
        long id = storage.insertTask(taskInfo);
        // The deadline is set after the insert, so the time the insert takes does not count
        // against it.
        DateTime timeout = DateTime.now().plusSeconds(timeoutInSeconds);
        BackendTaskInfo taskResult;

        do {
            // Checked before each query, so at least one query always happens. On TIMEOUT the task
            // stays in storage; only the waiting stops.
            if (withTimeout && timeout.isBeforeNow()) {
                return BackendTaskStatus.TIMEOUT;
            }

            // The next query follows immediately, with no delay between queries.
            taskResult = storage.queryTask(id);
        } while (!taskResult.isFinished());

        // The finished task's own status is returned, so a failure reported by the backend reaches
        // the caller.
        return taskResult.getStatus();
    }

    /**
     * Returns whatever storage holds, including tasks that are finished.
     */
    @Override
    public List<BackendTaskInfo> getTasks() throws SerializeException {
        return storage.queryTasks();
    }

    /**
     * Configuration is read from storage as string pairs, not from the configuration classes used
     * as change keys.
     */
    @Override
    public Map<String, String> getConfiguration() throws SerializeException {
        return storage.queryConfiguration();
    }
}
