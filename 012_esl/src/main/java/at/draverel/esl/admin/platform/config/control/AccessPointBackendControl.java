package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Control Backend for access points to load/flash/change/do things on the system.
 *
 * In addition to the common backend control it provides the possibility to flash the firmware.
 * The firmware update can be started with this interface.
 */
public interface AccessPointBackendControl extends BackendControl {

    /**
     * Starts firmware update that believes that the firmware image has already been uploaded
     * to the access point. The firmware image is specified by a filename which specifies the
     * filesystem location of the firmware image.
     *
     * @return result status of the initialization of the firmware update
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initFirmwareUpdate(String firmwareFilename) throws SerializeException;
}
