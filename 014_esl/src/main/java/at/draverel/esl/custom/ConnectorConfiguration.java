package at.draverel.esl.custom;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class loads the configuration files that list the class names of external connectors
 */
public class ConnectorConfiguration {

    private final List<File> configurationFiles = new ArrayList<File>();

    /**
     * Adds a configuration file
     */
    public void addConnectorConfiguration(File configFile) {
        // Null files are ignored rather than stored, so the loop below never sees a null entry.
        if (configFile != null) {
            configurationFiles.add(configFile);
        }
    }

    /**
     * Loads the configuration of all connectors that are set in the loaded configuration files of this configuration
     * and that implement the given connector interface
     */
    public Collection<String> loadConnectorClassNames(ClassLoader classLoader, Class<? extends ESLConnector> connectorType) throws InitializationException {

        // Names are collected in file order, then line order; a name listed twice is returned
        // twice.
        Collection<String> connectorClassNames = new LinkedList<String>();

        // A configured file that does not exist is skipped without error.
        for (File file : configurationFiles) {

            if (file.exists()) {
                // Any class name that cannot be loaded, or any runtime error, aborts the whole
                // load rather than skipping that line.
                try {
                    List<String> lines = FileUtils.readLines(file);
                    for (String line : lines) {

                        // Only a # in the first column marks a comment; the name is trimmed only
                        // for the class lookup.
                        if (!line.startsWith("#") && line.trim().length() > 0) { // lines starting with # are comments
                            if (isConnector(classLoader, connectorType, line.trim())) {
                                // the configuration implements the interface, so add it to the returning set
                                connectorClassNames.add(line);
                            }
                        }
                    }
                } catch (ClassNotFoundException exc) {
                    throw new InitializationException(exc, "Connector class not found");
                } catch (IOException exc) {
                    throw new InitializationException(exc, "Could not read configuration file '%s'", file.getAbsolutePath());
                } catch (RuntimeException exc) {
                    throw new InitializationException(exc, "Unknown error during connector loading");
                }
            }
        }
        return connectorClassNames;
    }

    /**
     * Checks if the configuration with the specified name implements the connector interface that is given as parameter
     */
    private boolean isConnector(ClassLoader classLoader, Class<? extends ESLConnector> connectorType, String className) throws ClassNotFoundException {

        Class<?> type = classLoader.loadClass(className);
        // getInterfaces lists only interfaces this class declares directly, and the comparison is
        // by identity. A class that gets the interface through a superclass or a sub-interface is
        // not matched, and the interface must come from the same class loader.
        for (Class<?> implementingInterface : type.getInterfaces()) {

            if (implementingInterface == connectorType) {
                return true;
            }
        }
        return false;
    }
}
