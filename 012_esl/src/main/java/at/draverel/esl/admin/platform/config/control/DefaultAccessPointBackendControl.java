/*
 * Turns access point configuration changes and firmware update requests into backend tasks and
 * hands them to the task dispatch inherited from DefaultBackendControl. The base class's
 * applyConfigurationChanges calls the overridden generateBackendTasks, which adds access point
 * tasks for recognized configuration classes and then appends what the base class generates, so
 * one change map can yield tasks from both levels. The constructor's asynchronous flag decides
 * whether tasks are only stored or also awaited.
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

    public DefaultAccessPointBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws
            InitializationException {
        super(platformStorage, asynchronous);
    }

    @Override
    protected List<BackendTaskInfo> generateBackendTasks(Map<Class<?>, String> configurationChanges) {
        // Keys are matched by class identity, so a subclass of a listed configuration class gets
        // no task at this level, and a key matching no branch is skipped here.
        List<BackendTaskInfo> tasks = new ArrayList<BackendTaskInfo>(configurationChanges.size());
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
        // Base tasks always come after the access point ones: a map with NetworkConfiguration and
        // LoggingConfiguration gives NetworkTask then LoggingTask, whatever the key order.
        tasks.addAll(super.generateBackendTasks(configurationChanges));
        return tasks;
    }

    @Override
    public BackendTaskStatus initFirmwareUpdate(String firmwareFilename) throws SerializeException {
        // In synchronous mode this returns the finished task's status, or TIMEOUT after the fixed
        // wait; in asynchronous mode it returns SCHEDULED.
        return addBackendTask(new BackendTaskInfo("FirmwareUpdateTask", firmwareFilename));
    }
}
