/*
 * Provides the backend-control operations for the UDP access point variant, where almost none of
 * the platform tasks can be carried out. Configuration changes are accepted but reported with an
 * UNKNOWN status. The task and configuration queries answer with empty collections, so callers
 * that poll or read see nothing rather than an error. Every other operation, from shutdown and
 * reboot to software, firmware, VPN and TLS updates, throws UnsupportedOperationException at once
 * without touching any state. The class holds no fields, so calls may come in any order and
 * instances share nothing.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UDPBackendControl implements AccessPointBackendControl {

    /**
     * The map of changes is never read, so null or empty maps behave the same as any other;
     * UNKNOWN tells the caller the outcome cannot be confirmed, instead of claiming success or
     * failure.
     */
    @Override
    public BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) {
        return BackendTaskStatus.UNKNOWN;
    }

    /**
     * Like the operations below it, this one fails fast with UnsupportedOperationException, which
     * is unchecked, so a caller that wants to fall back must catch it explicitly rather than rely
     * on the declared signature.
     */
    @Override
    public BackendTaskStatus initSystemShutdown() {
        throw new UnsupportedOperationException("Not available on this platform (initSystemShutdown)");
    }

    @Override
    public BackendTaskStatus initSystemReboot() {
        throw new UnsupportedOperationException("Not available on this platform (initSystemReboot)");
    }

    @Override
    public BackendTaskStatus initServiceRestart() {
        throw new UnsupportedOperationException("Not available on this platform (initServiceRestart)");
    }

    @Override
    public BackendTaskStatus initServiceShutdown() {
        throw new UnsupportedOperationException("Not available on this platform (initServiceRestart)");
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaults() {
        throw new UnsupportedOperationException("Not available on this platform (initRestoreToFactoryDefaults)");
    }

    @Override
    public BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() {
        throw new UnsupportedOperationException("Not available on this platform (initRestoreToFactoryDefaultsAndReboot)");
    }

    @Override
    public BackendTaskStatus initSoftwareUpdateAndReboot(String updatePackageFilename) {
        throw new UnsupportedOperationException("Not available on this platform (initSoftwareUpdateAndReboot)");
    }

    @Override
    public BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) {
        throw new UnsupportedOperationException("Not available on this platform (initSoftwareUpdate)");
    }

    /**
     * The declared SerializeException is never thrown here; only the unchecked exception leaves
     * this method.
     */
    @Override
    public BackendTaskStatus initConfigurationUpdate(String configurationFilename) throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initConfigurationUpdate)");
    }

    @Override
    public BackendTaskStatus initFirmwareUpdate(String firmwareFilename) {
        throw new UnsupportedOperationException("Not available on this platform (initFirmwareUpdate)");
    }

    @Override
    public BackendTaskStatus initImageInitialization() {
        throw new UnsupportedOperationException("Not available on this platform (initImageInitialization)");
    }

    @Override
    public BackendTaskStatus initVPNConfigurationAndReboot(String configurationPackageFilename) throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initVPNConfigurationAndReboot)");
    }

    @Override
    public BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initClearVPNConfigurationAndReboot)");
    }

    /**
     * Returns an immutable empty list, so no task is ever reported, and callers must not try to
     * add to it.
     */
    @Override
    public List<BackendTaskInfo> getTasks() {
        return Collections.emptyList();
    }

    /**
     * Reports no configuration entries; the returned map is immutable and SerializeException never
     * occurs.
     */
    @Override
    public Map<String, String> getConfiguration() throws SerializeException {
        return Collections.emptyMap();
    }

    /**
     * Unlike the other starters this returns a task id rather than a status, but it throws as
     * well, so no id is ever handed out and getTasks has nothing to list.
     */
    @Override
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initSoftwareUpdateAsync)");
    }

    @Override
    public BackendTaskStatus initCommunicationDaemonRestart() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initCommunicationDaemonRestart)");
    }

    @Override
    public BackendTaskStatus initCommunicationDaemonShutdown() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initCommunicationDaemonShutdown)");
    }

    @Override
    public BackendTaskStatus initCreateESLEnvironmentFile() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initCreateESLEnvironmentFile)");
    }

    @Override
    public BackendTaskStatus applyAllConfigurations() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (applyAllConfigurations)");
    }

    @Override
    public BackendTaskStatus initThinAPTLSUpdate(String certificateArchive) throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initThinAPTLSUpdate)");
    }

    @Override
    public BackendTaskStatus initThinAPTLSReset() throws SerializeException {
        throw new UnsupportedOperationException("Not available on this platform (initThinAPTLSReset)");
    }

}
