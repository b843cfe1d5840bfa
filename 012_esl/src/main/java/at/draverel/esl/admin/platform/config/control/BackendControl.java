package at.draverel.esl.admin.platform.config.control;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

/**
 * Control Backend to load/change things on the system.
 *
 * This interface provides all methods to start changes on the system for both access point and device appliances.
 * The scheduling of these changes is defined by deriving classes.
 *
 * It provides methods to retrieve tasks and the current configuration.
 */
public interface BackendControl {

    /**
     * Retrieves a list of all tasks known to the system
     * @return the list of tasks
     * @throws SerializeException if tasks cannot be extracted
     */
    List<BackendTaskInfo> getTasks() throws SerializeException;

    /**
     * Retrieves a complete set of key-value-pairs that represent the current system configuration.
     * The key-value-pairs mirror the configuration stored by the storage layer.
     * @return the current system configuration
     * @throws SerializeException if configuration cannot be built
     */
    Map<String, String> getConfiguration() throws SerializeException;

    /**
     * Applies a set of configuration changes.
     * Configuration changes are defined as a mapping between the configuration type and the serialized
     * configuration form.
     * @param configurationChanges configuration changes to be applied
     * @return result status of the apply action
     * @throws SerializeException if a resulting task cannot be serialized
     */
    BackendTaskStatus applyConfigurationChanges(Map<Class<?>, String> configurationChanges) throws SerializeException;

    /**
     * Initiates a shutdown of the whole system.
     *
     * @return result status of the initialization of the system shutdown
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initSystemShutdown() throws SerializeException;

    /**
     * Initiates a reboot of the whole system.
     *
     * @return result status of the initialization of the system reboot
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initSystemReboot() throws SerializeException;

    /**
     * Initiates a reboot of the service layer.
     *
     * @return result status of the initialization of the service restart
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initServiceRestart() throws SerializeException;

    /**
     * Initiates a shutdown of the service layer.
     * The service is not restarted automatically by the backend control.
     *
     * @return result status of the initialization of the service shutdown
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initServiceShutdown() throws SerializeException;

    /**
     * Initiates a factory reset of the system so that the system returns to its delivery state.
     *
     * @return result status of the initialization of the factory reset
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initRestoreToFactoryDefaults() throws SerializeException;

    /**
     * Initiates a factory reset of the system so that the system returns to its delivery state and
     * reboots the system afterwards.
     *
     * @return result status of the initialization of the factory reset
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initRestoreToFactoryDefaultsAndReboot() throws SerializeException;

    /**
     * Starts a software update that believes that the software update package has already been uploaded
     * to the system (i.e., the appliance/access point). The software update package is specified by a filename
     * which specifies the filesystem location of the software update package.
     * If the software update is successful the system reboots automatically.
     *
     * @param updatePackageFilename the file system location where the update package is placed
     * @return result status of the initialization of the software update and reboot
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initSoftwareUpdateAndReboot(String updatePackageFilename) throws SerializeException;

    /**
     * Starts a software update that believes that the software update package has already been uploaded
     * to the system (i.e., the appliance/access point). The software update package is specified by a filename
     * which specifies the filesystem location of the software update package.
     * Compared to a software update and reboot the appliance does not reboot automatically.
     *
     * @return result status of the initialization of the software update
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws SerializeException;

    /**
     * Starts a software update that believes that the software update package has already been uploaded
     * to the system (i.e., the appliance/access point). The software update package is specified by a filename
     * which specifies the filesystem location of the software update package.
     * This method returns immediately and does not wait for the system update to finish or even beginning.
     *
     * Returns the BackendTask ID
     * @return result status of the ID of the BackendTask
     */
    long initSoftwareUpdateAsync(String updatePackageFilename) throws SerializeException;

    /**
     * Starts the initialization of device with an initial factory image.
     *
     * @return result status of the initialization
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initImageInitialization() throws SerializeException;

    /**
     * Starts a configuration update. The appliance believes that the configuration package has already been uploaded
     * to the system (i.e., the appliance/access point).
     * The configuration package is specified by a filename
     * which specifies the filesystem location of the configuration package.
     *
     * @return result status of the update
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initConfigurationUpdate(String configurationFilename) throws SerializeException;

    /**
     * Starts a VPN configuration update. The appliance believes that the VPN package has already been uploaded
     * to the system (i.e., the appliance/access point). After the import of the VPN configuration the system will
     * reboot automatically.
     * The VPN package is specified by a filename which specifies the filesystem location of the VPN configuration
     * package.
     *
     * @return result status of the update and reboot
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initVPNConfigurationAndReboot(String configurationPackageFilename) throws SerializeException;

    /**
     * Clears the VPN configuration of the appliance and reboots the system afterwards.
     *
     * @return result status of the update and reboot
     * @throws SerializeException if task cannot be serialized
     */
    BackendTaskStatus initClearVPNConfigurationAndReboot() throws SerializeException;

}
