/*
 * Shared base of exporters and importers: the configuration entry name, plus the storage and class
 * loader each one needs set.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;

public interface DataMigration
{
    /**
     * Zip entry name under which the platform configuration travels as a properties file.
     */
    String CONFIGURATION_ENTRY = "configuration.backup";
    void setPlatformStorage(PlatformStorage platformStorage);
    void setClassLoader(ClassLoader classLoader);
}
