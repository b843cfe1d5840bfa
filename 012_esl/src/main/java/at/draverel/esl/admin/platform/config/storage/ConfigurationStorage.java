/*
 * Declares what a configuration store offers for one configuration type: seeding it with defaults,
 * saving and loading the whole configuration, deriving a new default from an old one, and exposing
 * the backing PlatformStorage.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.GenericPlatformConfiguration;
import at.draverel.toolkit.xml.SerializeException;

public interface ConfigurationStorage<T extends GenericPlatformConfiguration> {

	public void initialize(T defaultConfiguration) throws SerializeException;

	public void saveConfiguration(T newConfiguration) throws SerializeException;

	public T loadConfiguration() throws SerializeException;

	public T newDefaultConfiguration(T oldConfiguration, SystemAttributes systemAttributes) throws SerializeException;

	public PlatformStorage getStorage();
}
