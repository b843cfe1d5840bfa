/*
 * Interface through which callers list backend tasks, read the configuration and start
 * system-level operations. Each init method and applyConfigurationChanges returns a
 * BackendTaskStatus.
 */
package at.draverel.esl.admin.platform;

import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

public interface BackendControl {

    public List<BackendTaskInfo> getTasks() throws SerializeException;

    public Map<String, String> getConfiguration() throws SerializeException;

    /**
     * ConfigurationManager calls this with a map keyed by each changed configuration class. The
     * value is a task argument string for time zone and date/time, and null for the other
     * sections.
     */
    public BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws SerializeException;

    public BackendTaskStatus initSystemShutdown() throws SerializeException;

    public BackendTaskStatus initSystemReboot() throws SerializeException;

    public BackendTaskStatus initServiceRestart() throws SerializeException;

    public BackendTaskStatus initServiceShutdown() throws SerializeException;

    public BackendTaskStatus initRestoreToFactoryDefaults() throws SerializeException;

    public BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() throws SerializeException;

    public BackendTaskStatus initSoftwareUpdate(String updateSource) throws SerializeException;

    public BackendTaskStatus initFirmwareUpdate(String firmwareSource) throws SerializeException;

    public BackendTaskStatus initImageInitialization() throws SerializeException;
}
