/*
 * Adds access point operations to the backend control contract: firmware update, communication
 * daemon restart and shutdown, the ESL environment file, and two TLS operations, one taking a
 * certificate archive. DefaultAccessPointBackendControl turns each into one named backend task.
 */
package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.toolkit.xml.SerializeException;

public interface AccessPointBackendControl extends BackendControl {
    BackendTaskStatus initFirmwareUpdate(String firmwareFilename) throws SerializeException;

    BackendTaskStatus initCommunicationDaemonRestart() throws SerializeException;

    BackendTaskStatus initCommunicationDaemonShutdown() throws SerializeException;

    BackendTaskStatus initCreateESLEnvironmentFile() throws SerializeException;

    BackendTaskStatus initThinAPTLSUpdate(String certificateArchive) throws SerializeException;

    BackendTaskStatus initThinAPTLSReset() throws SerializeException;
}
