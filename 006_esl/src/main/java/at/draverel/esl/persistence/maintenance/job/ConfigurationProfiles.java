package at.draverel.esl.persistence.maintenance.job;

import java.util.Collection;
import java.util.Iterator;

/**
 * Wraps a collection of configuration profiles. The factory stores the given collection reference
 * through the setter, and toString joins the profiles with semicolons.
 */
public class ConfigurationProfiles {
    private Collection<ConfigurationProfile> configurationProfiles;

    public static ConfigurationProfiles toConfigurationProfiles(Collection<ConfigurationProfile> configurationProfileCollection) {
        ConfigurationProfiles configurationProfiles = new ConfigurationProfiles();
        configurationProfiles.setConfigurationProfiles(configurationProfileCollection);
        return configurationProfiles;
    }

    public Collection<ConfigurationProfile> getConfigurationProfiles() {
        return configurationProfiles;
    }

    public void setConfigurationProfiles(Collection<ConfigurationProfile> configurationProfiles) {
        this.configurationProfiles = configurationProfiles;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        Iterator<ConfigurationProfile> configurationProfilesIterator = getConfigurationProfiles().iterator();

        // Only the first profile is appended without a leading separator. Profiles a, b and c give
        // "a;b;c", and an empty collection gives "".
        if(configurationProfilesIterator.hasNext()) {
            builder.append(configurationProfilesIterator.next());
        }

        while (configurationProfilesIterator.hasNext()) {
            builder.append(String.format(";%s", configurationProfilesIterator.next()));
        }

        return builder.toString();
    }
}
