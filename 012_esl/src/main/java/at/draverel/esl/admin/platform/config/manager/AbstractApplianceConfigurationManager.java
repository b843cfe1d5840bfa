/*
 * Adds to the generic ConfigurationManager the parts shared by appliance configurations. It gives
 * synchronized reads of the webservice, remote-support and service-level sections and the
 * hostname, all taken from the inherited current configuration, and declares abstract setters that
 * each concrete manager must supply. Its change detection adds remote support and service level to
 * the superclass result. The backend task calls for software update, reboot, service restart and
 * task listing pass straight through to the backend control.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.AbstractApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;
import java.util.Map;

/**
 * C is bound to AbstractApplianceConfiguration so that the getters below can read appliance
 * sections such as webservice, remote support and service level from the inherited
 * platformConfiguration.
 */
public abstract class AbstractApplianceConfigurationManager<C extends AbstractApplianceConfiguration> extends ConfigurationManager<C> {

    public AbstractApplianceConfigurationManager(BackendControl backendControl,
	    ConfigurationStorage<C> configurationStorage) throws InitializationException, SerializeException {
	super(backendControl, configurationStorage);
    }

    /**
     * Synchronized like the other getters, so the read waits until any synchronized update running
     * on this manager has finished.
     */
    public synchronized ApplianceWebserviceConfiguration getApplianceWebserviceConfiguration() {
	return platformConfiguration.getWebserviceConfiguration();
    }

    /**
     * Each abstract setter returns a boolean and may throw SerializeException; the subclass
     * decides how the new section is merged into a full configuration and stored.
     */
    public abstract boolean setApplianceWebserviceConfiguration(ApplianceWebserviceConfiguration applianceWebserviceConfiguration) throws SerializeException;

    public synchronized RemoteSupportConfiguration getRemoteSupportConfiguration() {
	return platformConfiguration.getRemoteSupportConfiguration();
    }

    public abstract boolean setRemoteSupportConfiguration(RemoteSupportConfiguration remoteSupportConfiguration) throws SerializeException;

    public abstract boolean setServiceLevelConfiguration(ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException;

    public synchronized ServiceLevelConfiguration getServiceLevelConfiguration() {
	return platformConfiguration.getServiceLevelConfiguration();
    }

    public synchronized String getHostname() {
        return platformConfiguration.getHostname();
    }

    @Override
    protected Map<Class<?>, String> getConfigurationChanges(C newConfiguration) throws SerializeException {
	// Starts from the superclass map and adds a RemoteSupportConfiguration key and a
	// ServiceLevelConfiguration key when configurationChangeManager reports that the section
	// differs. Both keys map to null, so the backend receives the section class without a task
	// argument. The webservice section is not compared in this method.
	Map<Class<?>, String> configurationChanges = super.getConfigurationChanges(newConfiguration);

	if (configurationChangeManager.hasChanged(getPlatformConfiguration().getRemoteSupportConfiguration(), newConfiguration.getRemoteSupportConfiguration()))
	    configurationChanges.put(RemoteSupportConfiguration.class, null);

	if (configurationChangeManager.hasChanged(getPlatformConfiguration().getServiceLevelConfiguration(), newConfiguration.getServiceLevelConfiguration()))
	    configurationChanges.put(ServiceLevelConfiguration.class, null);

	return configurationChanges;
    }

    /**
     * The backend task methods are not synchronized, so they run without the manager lock and can
     * overlap with configuration updates. Each returns whatever backendControl returns and lets
     * its exceptions propagate to the caller.
     */
    public BackendTaskStatus initSoftwareUdateAndReboot(String updatePackageFilename) throws Exception {
	return backendControl.initSoftwareUpdateAndReboot(updatePackageFilename);
    }

    public BackendTaskStatus initSoftwareUpdate(String updatePackageFilename) throws Exception {
	return backendControl.initSoftwareUpdate(updatePackageFilename);
    }

    /**
     * This variant returns the backend's long value instead of a BackendTaskStatus.
     */
    public long initSoftwareUpdateAsync(String updatePackageFilename) throws Exception {
	return backendControl.initSoftwareUpdateAsync(updatePackageFilename);
    }

    public BackendTaskStatus initSystemReboot() throws SerializeException {
	return backendControl.initSystemReboot();
    }

    public void initServiceRestart() throws SerializeException {
	backendControl.initServiceRestart();
    }

    /**
     * Returns the backend's task list as is; nothing is filtered or cached here.
     */
    public List<BackendTaskInfo> getTasks() throws SerializeException {
        return backendControl.getTasks();
    }

}
