/*
 * Ties GenericPlatformConfiguration to the inherited DefaultConfigurationStorage logic over a
 * supplied PlatformStorage. The constructor waits for the inherited initialization step before the
 * object can be used.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.GenericPlatformConfiguration;
import at.draverel.toolkit.xml.SerializeException;

public class GenericConfigurationStorage extends DefaultConfigurationStorage<GenericPlatformConfiguration> {

    public GenericConfigurationStorage(PlatformStorage storage) throws SerializeException {
        super(storage);
        // Java runs super(storage) first, so waitForInitialization always runs after the storage
        // has been passed up; a SerializeException from either call aborts construction.
        waitForInitialization();
    }

    @Override
    public GenericPlatformConfiguration newDefaultConfiguration(GenericPlatformConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        return null;
    }

    @Override
    public GenericPlatformConfiguration loadConfiguration() throws SerializeException {
        return null;
    }

    @Override
    public void saveConfiguration(GenericPlatformConfiguration newConfiguration) throws SerializeException {

    }
}
