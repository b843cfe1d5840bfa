/*
 * Turns access point configuration changes and maintenance requests into named backend tasks,
 * reusing the storing and polling logic of DefaultBackendControl. The asynchronous flag given to
 * the constructor decides, in the parent, whether each task is only stored or also awaited. Each
 * operation here builds one BackendTaskInfo, optionally with a file or archive name as its
 * argument, and hands it to a parent helper that picks the wait policy.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultAccessPointBackendControl extends DefaultBackendControl implements AccessPointBackendControl {

    public DefaultAccessPointBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws InitializationException {
        super(platformStorage, asynchronous);
    }

    /**
     * Maps each changed configuration class known to the access point to one task, then appends
     * whatever the parent recognizes; classes neither side knows produce no task. For example,
     * keys NetworkConfiguration and TimesyncConfiguration yield NetworkTask followed by
     * TimesyncTask.
     */
    @Override
    protected List<BackendTaskInfo> generateBackendTasks(Map<Class<?>, String> configurationChanges) {
        // The capacity is only a sizing hint; the list grows when the parent's tasks are appended.
        List<BackendTaskInfo> tasks = new ArrayList<BackendTaskInfo>(configurationChanges.size());
        // Classes are compared by identity, so a subclass of a listed configuration class does not
        // match.
        for (Class<?> configurationChange : configurationChanges.keySet()) {
            if (configurationChange == NetworkConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == AutoConfiguration.class) {
                tasks.add(new BackendTaskInfo("AutoConfigTask"));
            } else if (configurationChange == WirelessConfiguration.class) {
                tasks.add(new BackendTaskInfo("WirelessTask"));
            } else if (configurationChange == MSPConfiguration.class) {
                tasks.add(new BackendTaskInfo("MSPTask"));
            } else if (configurationChange == BroadcastConfiguration.class) {
                tasks.add(new BackendTaskInfo("BroadcastTask"));
            }
        }

        tasks.addAll(super.generateBackendTasks(configurationChanges));
        return tasks;
    }

    @Override
    public BackendTaskStatus initFirmwareUpdate(String firmwareFilename) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("FirmwareUpdateTask", firmwareFilename));
    }

    @Override
    public BackendTaskStatus initCommunicationDaemonRestart() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("CommunicationDaemonRestartTask"));
    }

    @Override
    public BackendTaskStatus initCommunicationDaemonShutdown() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("CommunicationDaemonShutdownTask"));
    }

    @Override
    public BackendTaskStatus initCreateESLEnvironmentFile() throws SerializeException {
        // Uses the 120-second limit instead of the default 15 seconds when run synchronously. In
        // asynchronous mode the timeout has no effect and the task is only stored.
        return addBackendTaskWithTimeout(new BackendTaskInfo("CreateESLEnvironmentFileExecutableTask"),
                LONGER_TASK_TIMEOUT_IN_SECONDS);
    }

    @Override
    public BackendTaskStatus initThinAPTLSUpdate(String certificateArchive) throws SerializeException {
        // The certificate archive name travels as the task argument.
        return addBackendTask(new BackendTaskInfo("CommunicationDaemonTLSUpdateTask",
                certificateArchive));
    }

    @Override
    public BackendTaskStatus initThinAPTLSReset() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("CommunicationDaemonTLSResetTask"));
    }
}
