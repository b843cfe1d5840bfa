/*
 * Implements backend control by writing task records into PlatformStorage. Depending on a flag
 * fixed at construction, a call either returns SCHEDULED at once or polls storage until the task
 * reports finished. Each operation builds a BackendTaskInfo with a task name and an optional
 * argument and passes it to addBackendTask. applyConfigurationChanges first turns the change map
 * into a task list through generateBackendTasks, which subclasses extend, and then stores or runs
 * those tasks in sequence. Task lists and the configuration map are read straight from storage.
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
     * This limit applies to a synchronous wait and is counted from task insertion. A wait that
     * runs past it returns TIMEOUT and leaves the stored task in place.
     */
    private final static int TASK_TIMEOUT_IN_SECONDS = 15;

    private final PlatformStorage storage;
    /**
     * Fixed for the instance; it chooses store-only or store-and-wait for every operation that
     * does not pass its own mode.
     */
    private final boolean asynchronous;

    public DefaultBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws InitializationException {
        this.storage = platformStorage;
        this.asynchronous = asynchronous;
    }

    @Override
    public BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws
            SerializeException {
        // Changes always go through the list path. An empty map stores nothing and returns
        // SCHEDULED or SUCCESSFUL, depending on the mode.
        return addBackendTasks(generateBackendTasks(configurationChanges));
    }

    /**
     * Builds one task per recognized key. Only the date/time and time zone tasks carry the
     * serialized string from the map; the others carry just a name. Both subclasses append this
     * result to their own tasks.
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
    public BackendTaskStatus initSoftwareUpdateAndReboot(String updatePackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SoftwareUpdateAndRebootTask", updatePackageFilename));
    }

    @Override
    public BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("SoftwareUpdateTask", updatePackageFilename));
    }

    @Override
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException {
        // Ignores the asynchronous flag and never waits: it stores the task and returns the id
        // that storage assigned to it.
        return scheduleAndReturnBackendTask(new BackendTaskInfo("SoftwareUpdateAndRebootTask", updatePackageFilename));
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
    public BackendTaskStatus initVPNConfigurationAndReboot(String configurationPackageFilename) throws
            SerializeException {
        return addBackendTask(new BackendTaskInfo("VPNConfigurationAndRebootTask", configurationPackageFilename));
    }

    @Override
    public BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearVPNConfigurationAndRebootTask"));
    }

    /**
     * Lets a caller choose the mode for one task. The parameter shadows the field of the same
     * name, so the field is not read here.
     */
    protected BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo, boolean asynchronous) throws
            SerializeException {
        return addBackendTask(taskInfo, asynchronous, true);
    }

    protected BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo,
                                               boolean asynchronous,
                                               boolean withTimeout) throws SerializeException {
        // In asynchronous mode withTimeout has no effect, because nothing is awaited.
        if (asynchronous) {
            return scheduleBackendTask(taskInfo);
        } else {
            return executeBackendTask(taskInfo, withTimeout);
        }
    }

    protected BackendTaskStatus addBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return addBackendTask(taskInfo, asynchronous);
    }

    protected BackendTaskStatus addBackendTaskWithoutTimeout(BackendTaskInfo taskInfo) throws SerializeException {
        return addBackendTask(taskInfo, asynchronous, false);
    }


    /**
     * Every task is stored or run in list order, even after an earlier one failed.
     */
    private BackendTaskStatus addBackendTasks(List<BackendTaskInfo> tasks) throws SerializeException {
        if (asynchronous) {
            for (BackendTaskInfo taskInfo : tasks) {
                scheduleBackendTask(taskInfo);
            }
            return BackendTaskStatus.SCHEDULED;
        } else {
            // Starts as SUCCESSFUL and is replaced by each non-successful status, so the last
            // failure wins. For example, SUCCESSFUL, TIMEOUT, SUCCESSFUL yields TIMEOUT.
            BackendTaskStatus returnStatus = BackendTaskStatus.SUCCESSFUL;
            for (BackendTaskInfo taskInfo : tasks) {
                // Always uses the timed wait. A task that outlasts the limit counts as TIMEOUT,
                // and the next task starts while that one may still be pending in storage.
                BackendTaskStatus taskStatus = executeBackendTask(taskInfo);
                if (taskStatus != BackendTaskStatus.SUCCESSFUL) {
                    returnStatus = taskStatus;
                }
            }
            return returnStatus;
        }
    }

    private BackendTaskStatus scheduleBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        // The id from storage is dropped here; scheduleAndReturnBackendTask is the path that
        // returns it.
        storage.insertTask(taskInfo);
        return BackendTaskStatus.SCHEDULED;
    }

    private long scheduleAndReturnBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return storage.insertTask(taskInfo);
    }

    private BackendTaskStatus executeBackendTask(BackendTaskInfo taskInfo) throws SerializeException {
        return executeBackendTask(taskInfo, true);
    }

    private BackendTaskStatus executeBackendTask(BackendTaskInfo taskInfo, boolean withTimeout) throws
            SerializeException {
        long id = storage.insertTask(taskInfo);

        // The deadline is set once, so time spent inside each storage query counts toward it.
        DateTime timeout = DateTime.now().plusSeconds(TASK_TIMEOUT_IN_SECONDS);

        // polls the storage until the task has finished or the timeout has passed
        BackendTaskInfo taskResult;
        do {
            // The check runs before each query, so at least one query is always made. With the 15
            // second limit, a task finishing after 20 seconds yields TIMEOUT. With withTimeout
            // false, the loop ends only when the stored task reports finished.
            if (withTimeout && timeout.isBeforeNow()) {
                return BackendTaskStatus.TIMEOUT;
            }
            // Queries repeat back to back with no pause between them.
            taskResult = storage.queryTask(id);
        } while (!taskResult.isFinished());
        // Returns whatever status storage recorded for the finished task, which need not be
        // SUCCESSFUL.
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
