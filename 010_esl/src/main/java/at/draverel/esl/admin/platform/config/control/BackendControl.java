/*
 * Contract for driving the platform backend through tasks. Callers read stored tasks and
 * configuration, push configuration changes, and trigger shutdown, reboot, service restart,
 * factory reset, and software, configuration and VPN updates. Every trigger reports a
 * BackendTaskStatus except initSoftwareUpdateAsync, which returns a number.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

public interface BackendControl {
    List<BackendTaskInfo> getTasks() throws SerializeException;

    Map<String, String> getConfiguration() throws SerializeException;

    /**
     * Keys are the configuration classes that changed. In DefaultBackendControl a key becomes a
     * task only if the implementation recognizes it, and the value is used as the task argument
     * only for date-time and time-zone changes.
     */
    BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws SerializeException;

    BackendTaskStatus applyAllConfigurations() throws SerializeException;

    BackendTaskStatus initSystemShutdown() throws SerializeException;

    BackendTaskStatus initSystemReboot() throws SerializeException;

    BackendTaskStatus initServiceRestart() throws SerializeException;

    BackendTaskStatus initServiceShutdown() throws SerializeException;

    BackendTaskStatus initRestoreToFactoryDefaults() throws SerializeException;

    BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() throws SerializeException;

    BackendTaskStatus initSoftwareUpdateAndReboot(String updatePackageFilename) throws SerializeException;

    BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws SerializeException;

    /**
     * DefaultBackendControl returns the id that storage assigns to the inserted task, without
     * waiting for the task to run.
     */
    long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException;

    BackendTaskStatus initImageInitialization() throws SerializeException;

    BackendTaskStatus initConfigurationUpdate(String configurationFilename) throws SerializeException;

    BackendTaskStatus initVPNConfigurationAndReboot(String configurationPackageFilename) throws SerializeException;

    BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException;
}
