/*
 * Turns admin requests into named backend task records written to AccessPointStorage, and reports
 * their outcome as a BackendTaskStatus. The asynchronous flag, fixed at construction, decides how
 * every request is handled. Asynchronous mode only inserts the record and answers SCHEDULED.
 * Synchronous mode inserts the record and then re-reads it by its id until it reports finished or
 * a 15 second deadline passes. applyConfigurationChanges turns each recognised changed
 * configuration class into one task, and the task list and configuration map are read straight
 * from the same storage.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.DateTimeConfiguration;
import at.draverel.esl.admin.LoggingConfiguration;
import at.draverel.esl.admin.NetworkConfiguration;
import at.draverel.esl.admin.TimeZoneConfiguration;
import at.draverel.esl.admin.TimesyncConfiguration;
import at.draverel.esl.admin.WirelessConfiguration;
import at.draverel.esl.msp.MSPConfiguration;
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
     * Upper bound for each single synchronous task, counted from just after its record is
     * inserted; a batch of n tasks can take up to n times this long.
     */
    private static final int TASK_TIMEOUT_IN_SECONDS = 15;

    private final AccessPointStorage storage;

    /**
     * Chosen once per instance and applied alike to single tasks and to configuration batches.
     */
    private final boolean asynchronous;

    public DefaultBackendControl(AccessPointStorage accessPointStorage, boolean asynchronous) throws InitializationException {
        this.storage = accessPointStorage;
        this.asynchronous = asynchronous;
    }

    @Override
    public BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws SerializeException {
        List<BackendTaskInfo> tasks = new ArrayList<>(configurationChanges.size());
        // Keys of any class not tested below are skipped without a task. Tasks are inserted in the
        // map's key iteration order.
        for (Class<?> configurationChange : configurationChanges.keySet()) {
            if (configurationChange == AutoConfiguration.class) {
                tasks.add(new BackendTaskInfo("AutoConfigTask"));
            } else if (configurationChange == WirelessConfiguration.class) {
                tasks.add(new BackendTaskInfo("WirelessTask"));
            } else if (configurationChange == NetworkConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == TimesyncConfiguration.class) {
                tasks.add(new BackendTaskInfo("TimesyncTask"));
            } else if (configurationChange == MSPConfiguration.class) {
                tasks.add(new BackendTaskInfo("MSPTask"));
            } else if (configurationChange == BroadcastConfiguration.class) {
                tasks.add(new BackendTaskInfo("BroadcastTask"));
            } else if (configurationChange == LoggingConfiguration.class) {
                tasks.add(new BackendTaskInfo("LoggingTask"));
            } else if (configurationChange == DateTimeConfiguration.class) {
                // Only the date/time and time zone tasks carry the map value as a payload; for the
                // other classes the value is ignored.
                tasks.add(new BackendTaskInfo("DateTimeTask", configurationChanges.get(configurationChange)));
            } else if (configurationChange == TimeZoneConfiguration.class) {
                tasks.add(new BackendTaskInfo("TimeZoneTask", configurationChanges.get(configurationChange)));
            }
        }
        // An empty or wholly unrecognised map inserts nothing and yields SCHEDULED in asynchronous
        // mode or SUCCESSFUL in synchronous mode.
        return addBackendTasks(tasks);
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
        return addBackendTask(new BackendTaskInfo("ServiceRestartTask"));
    }

    @Override
    public BackendTaskStatus initServiceShutdown() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ServiceShutdownTask"));
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaults() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("FactoryResetTask"));
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("FactoryResetAndRebootTask"));
    }

    @Override
    public BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SoftwareUpdateTask", updatePackageFilename));
    }

    @Override
    public BackendTaskStatus initFirmwareUpdate(String firmwareFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("FirmwareUpdateTask", firmwareFilename));
    }

    @Override
    public BackendTaskStatus initImageInitialization() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ImageInitializationTask"));
    }

    /**
     * Shared by all single-task init methods; the return value is either SCHEDULED or the task's
     * final or TIMEOUT status.
     */
    private BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        if (asynchronous) {
            return scheduleBackendTask(taskInfo);
        } else {
            return executeBackendTask(taskInfo);
        }
    }

    /**
     * Asynchronous mode returns SCHEDULED regardless of individual tasks. Synchronous mode runs
     * tasks one after another, and the last non-successful status wins: statuses SUCCESSFUL,
     * TIMEOUT, SUCCESSFUL give TIMEOUT, and TIMEOUT followed by another failure gives that later
     * failure.
     */
    private BackendTaskStatus addBackendTasks(List<BackendTaskInfo> tasks) throws SerializeException {
        if (asynchronous) {
            for (BackendTaskInfo taskInfo : tasks) {
                scheduleBackendTask(taskInfo);
            }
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
     * The id returned by the insert is not needed here, because nobody waits on the task.
     */
    private BackendTaskStatus scheduleBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        // write new task
        storage.insertTask(taskInfo);

        return BackendTaskStatus.SCHEDULED;
    }

    /**
     * Relies on the backend updating the stored record; the id from insertTask is the only link
     * between this call and that update.
     */
    private BackendTaskStatus executeBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        // write new task and retrieve ID
        long id = storage.insertTask(taskInfo);

        // wait for task to finish (or timeout)
        BackendTaskInfo taskResult;
        DateTime timeout = DateTime.now().plusSeconds(TASK_TIMEOUT_IN_SECONDS);
        do {
            // The deadline is tested before each query, so a task that finishes only after the
            // deadline is still reported as TIMEOUT, even though its record may later show
            // success.
            if (timeout.isBeforeNow()) {
                return BackendTaskStatus.TIMEOUT;
            }
            taskResult = storage.queryTask(id);
        } while (!taskResult.isFinished());

        // The final status comes from the stored record, not from this class.
        return taskResult.getStatus();
    }

    @Override
    public List<BackendTaskInfo> getTasks() throws SerializeException {
        return storage.queryTasks();
    }

    @Override
    public Map<String, String> getConfiguration() throws SerializeException {
        return storage.queryConfiguration();
    }
}
