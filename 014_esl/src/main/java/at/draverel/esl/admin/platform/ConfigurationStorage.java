/*
 * Persistence contract for the whole access point configuration. ConfigurationManager loads from
 * it on reload and saves through it before replacing its in-memory copy.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.AccessPointConfiguration;
import at.draverel.toolkit.xml.SerializeException;

public interface ConfigurationStorage {

    public void initialize(AccessPointConfiguration accessPointConfiguration) throws SerializeException;

    public void saveConfiguration(AccessPointConfiguration configuration) throws SerializeException;

    public AccessPointConfiguration loadConfiguration() throws SerializeException;
}
