/*
 * Turns appliance configuration changes and data maintenance requests into named backend tasks,
 * executed through DefaultBackendControl. These requests cover clearing, backup, export, import,
 * and database cleanup, purge and compression. Methods differ mainly in how long a synchronous
 * caller waits: the default 15 seconds, 120 seconds, or without any limit. The operations added
 * here are public methods of this class only, so callers need the concrete type rather than
 * BackendControl.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.persistence.maintenance.CompressType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultApplianceBackendControl extends DefaultBackendControl {

    public DefaultApplianceBackendControl(PlatformStorage platformStorage, boolean asynchronous) throws InitializationException {
        super(platformStorage, asynchronous);
    }

    /**
     * Maps appliance configuration classes to tasks before appending the parent's tasks; a key
     * that matches nothing is skipped.
     */
    @Override
    protected List<BackendTaskInfo> generateBackendTasks(Map<Class<?>, String> configurationChanges) {
        List<BackendTaskInfo> tasks = new ArrayList<BackendTaskInfo>(configurationChanges.size());
        for (Class<?> configurationChange : configurationChanges.keySet()) {
            // Both network configuration classes produce NetworkTask, so a change map holding both
            // keys yields two NetworkTask entries, each stored or run separately.
            if (configurationChange == MultiNetworkInterfaceConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == NetworkConfiguration.class) {
                tasks.add(new BackendTaskInfo("NetworkTask"));
            } else if (configurationChange == LowFrequencyDriverConfiguration.class) {
                tasks.add(new BackendTaskInfo("LowFrequencyTask"));
            } else if (configurationChange == ServiceLevelConfiguration.class) {
                tasks.add(new BackendTaskInfo("ServiceLevelTask"));
            } else if (configurationChange == ClientVPNConfiguration.class) {
                tasks.add(new BackendTaskInfo("ClientVPNTask"));
            }
        }

        tasks.addAll(super.generateBackendTasks(configurationChanges));
        return tasks;
    }

    /**
     * Clearing data gets the 120-second limit when awaited, while the reboot variants below use
     * the default 15 seconds.
     */
    public BackendTaskStatus initClearData() throws SerializeException {
        return addBackendTaskWithTimeout(new BackendTaskInfo("ClearDataTask"),
                LONGER_TASK_TIMEOUT_IN_SECONDS);
    }

    /**
     * Without a timeout, a synchronous caller keeps polling until the backend marks the task
     * finished, however long the backup takes. In asynchronous mode the task is only stored and
     * SCHEDULED is returned.
     */
    public BackendTaskStatus createBackup(String backupFolder) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("CreateBackupTask", backupFolder));
    }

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
     * Both clear-and-reboot variants use the default 15-second limit when awaited.
     */
    public BackendTaskStatus initClearAllAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearAllAndRebootTask"));
    }

    public BackendTaskStatus initClearDataAndReboot() throws SerializeException {
        return addBackendTask(new BackendTaskInfo("ClearDataAndRebootTask"));
    }

    public BackendTaskStatus initClearAll() throws SerializeException {
        return addBackendTaskWithTimeout(new BackendTaskInfo("ClearAllTask"),
                LONGER_TASK_TIMEOUT_IN_SECONDS);
    }

    public BackendTaskStatus exportData(String exportFile) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("ExportDataTask", exportFile));
    }

    /**
     * Same wait policy as exportData but a different task name; the export file is the only
     * argument.
     */
    public BackendTaskStatus exportDataAndRestart(String exportFile) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("ExportDataAndRestartTask",
                exportFile));
    }

    public BackendTaskStatus importData(String importFile) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("ImportDataTask", importFile));
    }

    /**
     * The database maintenance tasks carry no argument and are awaited without a limit in
     * synchronous mode.
     */
    public BackendTaskStatus cleanupDatabase() throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("CleanupDbTask"));
    }

    public BackendTaskStatus cleanupData() throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("CleanupDataTask"));
    }

    public BackendTaskStatus purgeDatabase() throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("PurgeDbTask"));
    }

    /**
     * The compress type is reduced to its argument string, which becomes the task argument. A null
     * compressType throws NullPointerException here, before any task is stored.
     */
    public BackendTaskStatus compressDatabase(CompressType compressType) throws SerializeException {
        return addBackendTaskWithoutTimeout(new BackendTaskInfo("CompressDbTask",
                compressType.getArgument()));
    }
}
