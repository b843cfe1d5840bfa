package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.controller.xml.AccessPointControllerConfigurationXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a utility class for loading the command-line provided configuration files.
 *
 */
public class ConfigurationLoader {

    /**
     * Loads access point controller XML files and gives each access point a local web server port
     * counted up from initialPort.
     */
    static ESLLogger logger = ESLLogger.getLogger(ConfigurationLoader.class);
    private final int initialPort;
    private int index;
    private final AccessPointControllerConfigurationXMLSerializer serializer;

    public ConfigurationLoader(int initialPort) throws InitializationException {
        this.initialPort = initialPort;
        this.serializer = new AccessPointControllerConfigurationXMLSerializer();
    }

    /**
     * Loads all configurations from the given file list.
     * The order is the order given in the {@code hostFiles} parameter; duplicate files are loaded once.
     *
     * @param hostFiles the list of host files to load
     * @return the list of loaded configurations
     */
    public List<ThinAccessPointConfiguration> loadConfigurationsFromFiles(List<String> hostFiles) {

        List<ThinAccessPointConfiguration> totalConfigurations = new ArrayList<ThinAccessPointConfiguration>();

        // A null or empty list yields an empty result.
        if (hostFiles != null && !hostFiles.isEmpty()) {

            // Removes duplicate file names but keeps first-occurrence order, e.g. [a, b, a]
            // becomes [a, b].
            Set<String> temp = new LinkedHashSet<String>(hostFiles);
            List<String> configurationFiles = new ArrayList<String>(temp);

            for (String configFile : configurationFiles) {

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(configFile);
                    Collection<AccessPointControllerConfiguration> configurations = serializer.parseConfigurations(inputStream);
                    totalConfigurations.addAll(createConfigurations(configurations));
                } catch (Exception exc) {
                    logger.warn("Error loading config file %s", new Object[]{configFile});
                    logger.logExceptionIfDebugEnabled(exc);
                } finally {
                    StreamUtils.close(inputStream);
                }
            }
        }

        return totalConfigurations;
    }

    /**
     * Converts a list of *AccessPointControllerConfiguration* to a list of ThinAccessPointConfigurations,
     * sorted by access point id.
     *
     * @param configurations the configurations to convert
     * @return the list of configurations to load
     */
    public List<ThinAccessPointConfiguration> createConfigurations(Collection<AccessPointControllerConfiguration> configurations) {

        // Counts only configurations created successfully, so ports stay contiguous. With
        // initialPort 8080, three successful entries get 8080, 8081 and 8082 even if an entry
        // between them failed. The count goes on over every call, so the access points of a
        // further file get the following ports.

        List<ThinAccessPointConfiguration> configs = new ArrayList<ThinAccessPointConfiguration>();

        List<AccessPointControllerConfiguration> list = new ArrayList<AccessPointControllerConfiguration>(configurations);

        // Sorted by access point id, so port assignment follows id order rather than file order.
        Collections.sort(list, new Comparator<AccessPointControllerConfiguration>() {

            @Override
            public int compare(AccessPointControllerConfiguration o1, AccessPointControllerConfiguration o2) {
                return o1.getAccessPointId() - o2.getAccessPointId();
            }
        });

        for (AccessPointControllerConfiguration configuration : list) {

            try {
                int port = this.initialPort + index;
                // The port from the file becomes the UDP port. The web server port comes from
                // initialPort plus index.
                int udpPort = configuration.getPort();
                ThinAccessPointConfiguration newConfig = new ThinAccessPointConfiguration(configuration.getAccessPointId(), new StandaloneThinAccessPointWebServerConfiguration(port), configuration.getAddress(), udpPort, false);
                configs.add(newConfig);
                index++;
                logger.debug("Created new access point: %s", new Object[]{newConfig.toString()});

            } catch (InitializationException exc) {
                logger.warn("Could not create configuration: %s", new Object[]{exc.getMessage()});
                logger.logExceptionIfDebugEnabled(exc);
            }
        }

        return configs;
    }
}
