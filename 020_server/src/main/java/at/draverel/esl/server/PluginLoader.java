package at.draverel.esl.server;

import at.draverel.toolkit.ClassLoaderBuilder;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The {@link PluginLoader} takes a list of plugin directories, loads
 * the directories 'bin' and 'lib' as {@link ClassLoader} resource into
 * the Java and collects the connector configuration files of the plugins.
 */
public class PluginLoader {

    /**
     * The logger.
     */
    static ESLLogger logger = ESLLogger.getLogger(PluginLoader.class);

    /**
     * The plugin directories that will be loaded.
     */
    private final List<File> pluginDirectories = new ArrayList<>();

    /**
     * The list of found connector configuration files.
     */
    private final List<File> connectorConfigurationFiles = new ArrayList<>();

    /**
     * Built once in the constructor after all three sources were scanned; later plugin directories
     * cannot be added, so this loader stays fixed.
     */
    private final ClassLoader classLoader;

    /**
     * @param pluginPath is the default plugin path to be scanned for plugin directories
     * @param systemEnvironmentVariable is the name of the shell variable that can be used for alternative plugin paths separated by a semicolon
     * @param additionalPaths can be used to add additional plugin paths
     */
    public PluginLoader(String pluginPath, String systemEnvironmentVariable, String... additionalPaths) {
        // Scan the default plugin path for plugin directories
        File[] plugins = new File(pluginPath).listFiles();
        // listFiles returns null if the default path is missing or not a directory, so that case
        // is skipped without a warning. Plain files inside it are passed on and rejected below
        // with a warning.
        if (plugins != null) {
            for (File plugin : plugins) {
                addPluginDirectory(plugin);
            }
        }

        // Load alternative plugin paths from environment variable
        String pluginPathEnvironment = System.getenv(systemEnvironmentVariable);
        if (pluginPathEnvironment != null) {
            // StringUtils.split drops empty tokens, so "a;;b;" yields only a and b.
            for (String plugin : StringUtils.split(pluginPathEnvironment, ";")) {
                addPluginDirectory(new File(plugin));
            }
        }

        for (String plugin : additionalPaths) {
            addPluginDirectory(new File(plugin));
        }

        // Must stay last: it reads pluginDirectories, which is complete only after every source
        // was scanned.
        classLoader = newClassLoader();
    }

    /**
     *
     * @return the connector configuration files.
     */
    public List<File> getConnectorConfigurationFiles() {
        return Collections.unmodifiableList(connectorConfigurationFiles);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * A directory is accepted only if it holds a regular file named connectors.config; otherwise a
     * warning is logged and it is ignored. Duplicates are not filtered, so the same directory
     * given twice is added twice. Both lists grow together, so index i of each refers to the same
     * plugin.
     */
    private void addPluginDirectory(File directory) {
        logger.info("Loading plugins from %s", directory.getPath());
        if (!directory.exists() || !directory.isDirectory()) {
            logger.warn("Plugin directory '%s' not found", directory.getPath());
        } else {
            File connectorConfigurationFile = new File(directory, "connectors.config");
            if (!connectorConfigurationFile.exists()  || !connectorConfigurationFile.isFile()) {
                logger.warn("Missing 'connectors.config' in plugin directory '%s'", directory.getPath());
            } else {
                pluginDirectories.add(directory);
                connectorConfigurationFiles.add(connectorConfigurationFile);
            }
        }
    }

    private ClassLoader newClassLoader() {
        ClassLoaderBuilder builder = new ClassLoaderBuilder();
        for (File pluginDirectory : pluginDirectories) {
            // For each plugin, in this order: the bin class directory, jars in the plugin root,
            // then jars in lib.
            builder.addDirectory(new File(pluginDirectory, "bin"));
            builder.addJarsInDirectory(pluginDirectory);
            builder.addJarsInDirectory(new File(pluginDirectory, "lib"));
        }
        return builder.getClassLoader();
    }

}
