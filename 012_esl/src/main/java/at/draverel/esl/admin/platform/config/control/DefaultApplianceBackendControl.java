/*
 * Extends DefaultBackendControl with appliance task creation. Network, low-frequency driver,
 * remote support, service level and client VPN configuration classes map to named tasks, and extra
 * operations cover clearing data, backups and key store updates. Each operation builds a
 * BackendTaskInfo and passes it to the inherited addBackendTask or addBackendTaskWithoutTimeout.
 * The constructor's asynchronous flag then decides whether the call only stores the task or waits
 * for its result.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultApplianceBackendControl extends DefaultBackendControl {

    public DefaultApplianceBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws
            InitializationException {
        super(platformStorage, asynchronous);
    }

    @Override
    protected List<BackendTaskInfo> generateBackendTasks(Map<Class<?>, String> configurationChanges) {
        List<BackendTaskInfo> tasks = new ArrayList<BackendTaskInfo>(configurationChanges.size());
        for (Class<?> configurationChange : configurationChanges.keySet()) {
            // Both network configuration classes produce the same task name, so a map holding both
            // keys yields two NetworkTask entries.
            if (configurationChange == MultiNetworkInterfaceConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == NetworkConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == LowFrequencyDriverConfiguration.class) {
                tasks.add(new BackendTaskInfo("LowFrequencyTask"));
            } else if (configurationChange == RemoteSupportConfiguration.class) {
                tasks.add(new BackendTaskInfo("RemoteSupportTask"));
            } else if (configurationChange == ServiceLevelConfiguration.class) {
                tasks.add(new BackendTaskInfo("ServiceLevelTask"));
            } else if (configurationChange == ClientVPNConfiguration.class) {
                tasks.add(new BackendTaskInfo("ClientVPNTask"));
            }
        }
        // Appliance tasks come before the common ones from the base class, and a key known to
        // neither level creates no task at all.
        tasks.addAll(super.generateBackendTasks(configurationChanges));
        return tasks;
    }

    /**
     * Uses the standard timed dispatch: in synchronous mode it returns TIMEOUT if the task has not
     * finished within the base class's fixed wait.
     */
    public BackendTaskStatus initClearData() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearDataTask"));
    }

    /**
     * Backup operations skip the timeout. In synchronous mode the call returns only once storage
     * reports the task finished, however long that takes. In asynchronous mode the task is only
     * stored, so the difference vanishes.
     */
    public BackendTaskStatus createBackup(String backupFolder) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("CreateBackupTask", backupFolder));
    }

    /**
     * Restore also waits without a limit in synchronous mode; the backup file argument is stored
     * with the task.
     */
    public BackendTaskStatus restoreBackup(String backupFile) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("RestoreBackupTask", backupFile));
    }

    public BackendTaskStatus verifyBackup(String backupFile) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("VerifyBackupTask", backupFile));
    }

    public BackendTaskStatus initKeyStoreUpdate(String keyStoreFile) throws SerializeException {
        return addBackendTask(new BackendTaskInfo("UpdateKeyStoreTask", keyStoreFile));
    }

    /**
     * The clear-and-reboot variants go through the same timed dispatch as initClearData.
     */
    public BackendTaskStatus initClearAllAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearAllAndRebootTask"));
    }

    public BackendTaskStatus initClearDataAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearDataAndRebootTask"));
    }

    public BackendTaskStatus initClearAll() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearAllTask"));
    }


}
