/*
 * Gathers connector list files and turns them into the names of classes that implement a given
 * connector interface. Files are registered first. loadConnectorClassNames then reads each
 * existing file line by line, skips blank and # lines, loads each remaining name through the
 * supplied class loader and keeps only those that directly implement the requested type.
 */
package at.draverel.esl.custom;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ConnectorConfiguration {

    private final String stylesheet;
    private final List<File> configurationFiles;

    public ConnectorConfiguration(String stylesheet) {
        this.stylesheet = stylesheet;
        this.configurationFiles = new ArrayList<File>();
    }

    public String getStylesheet() {
        return stylesheet;
    }

    /**
     * Null files are ignored. The same file added twice is read twice, and names found more than
     * once are kept as duplicates.
     */
    public void addConnectorConfiguration(File configFile) {
        if (configFile != null) {
            configurationFiles.add(configFile);
        }
    }

    public Collection<String> loadConnectorClassNames(ClassLoader classLoader, Class<? extends ESLConnector> connectorType) throws InitializationException {
        Collection<String> connectorClassNames = new LinkedList<String>();
        for (File file : configurationFiles) {
            // Missing files are skipped without error, so if none of the files exists the result
            // is an empty collection.
            if (file.exists()) {
                try {
                    for (String line : FileUtils.readLines(file)) {
                        // Lines are trimmed before the "#" check, so indented comment lines
                        // and blank lines are skipped.
                        String className = line.trim();
                        if (!className.isEmpty() && !className.startsWith("#") && isConnector(classLoader, connectorType, className)) {
                            connectorClassNames.add(className);
                        }
                    }
                } catch (ClassNotFoundException exc) {
                    // One unloadable class name aborts the whole load, including names from files
                    // not yet read.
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

    private boolean isConnector(ClassLoader classLoader, Class<? extends ESLConnector> connectorType, String className) throws ClassNotFoundException {
        Class<?> type = classLoader.loadClass(className);
        // Only interfaces declared directly on the class count. One inherited from a superclass or
        // reached through a sub-interface does not, and the match is by identity with the given
        // type.
        for (Class<?> implementingInterface : type.getInterfaces()) {
            if (implementingInterface == connectorType) {
                return true;
            }
        }

        return false;
    }

}
