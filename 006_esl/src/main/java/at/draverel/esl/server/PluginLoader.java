/*
 * Collects plugin directories from three sources: the entries of each given plugin path, a
 * semicolon-separated list in the named environment variable, and explicit extra paths. For each
 * directory it records which of the four known configuration files it contains. The constructor
 * then builds one class loader from the JAR locations and, for each plugin directory, its bin
 * folder, its own JARs and its lib JARs. Callers read the collected files and the class loader
 * through the getters; the lists are only filled during construction.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.ClassLoaderBuilder;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PluginLoader {
    static ESLLogger logger = ESLLogger.getLogger(PluginLoader.class);

    /**
     * A directory is added once for each configuration file it holds, so a directory with both
     * connectors.config and records.config appears twice.
     */
    private final List<File> pluginDirectories = new ArrayList<File>();
    private final List<File> connectorConfigurationFiles = new ArrayList<File>();
    private final List<File> recordConfigurationFiles = new ArrayList<File>();
    private final List<File> datasetConfigurationFiles = new ArrayList<File>();
    private final List<File> additionalJarLocations = new ArrayList<File>();
    private final ClassLoader classLoader;
    /**
     * Only one engine file is kept; if several directories contain engine.config, the last one
     * scanned wins.
     */
    private File renderingEngineFile;

    public PluginLoader(String[] jarLocations, String[] pluginPaths, String systemEnvironmentVariable, String... additionalPaths) throws InitializationException {
        for (String pluginPath : pluginPaths) {
            // Every entry is passed on, including plain files, which addPluginDirectory then only
            // reports with a warning.
            File[] plugins = new File(pluginPath).listFiles();
            // listFiles() returns null if the path is missing or not a directory
            if (plugins != null) {
                for (File plugin : plugins) {
                    addPluginDirectory(plugin);
                }
            }
        }
        // If the variable is unset, only the path arguments are used; StringUtils.split drops
        // empty segments, so "a;;b" yields just a and b.
        String pluginPathEnvironment = System.getenv(systemEnvironmentVariable);
        if (pluginPathEnvironment != null) {
            for (String plugin : StringUtils.split(pluginPathEnvironment, ";")) {
                addPluginDirectory(new File(plugin));
            }
        }
        for (String plugin : additionalPaths) {
            addPluginDirectory(new File(plugin));
        }
        // Only converted to File objects here; they are read in newClassLoader.
        additionalJarLocations.addAll(Collections2.transform(Arrays.asList(jarLocations), new Function<String, File>() {
            @Override
            public File apply(String filename) {
                return new File(filename);
            }
        }));

        // Must come last, since newClassLoader reads the lists filled above.
        this.classLoader = newClassLoader();
    }

    public List<File> getConnectorConfigurationFiles() {
        // A read-only view, so callers cannot add files to the loader's list.
        return Collections.unmodifiableList(connectorConfigurationFiles);
    }

    public List<File> getRecordsConfigurationFiles() {
        return Collections.unmodifiableList(recordConfigurationFiles);
    }

    public List<File> getDatasetsConfigurationFiles() {
        return Collections.unmodifiableList(datasetConfigurationFiles);
    }


    public ClassLoader getClassLoader() {
        return classLoader;
    }

    private void addPluginDirectory(File directory) {
        logger.info("Loading plugins from %s", directory.getPath());
        // Missing paths and plain files are only logged, so a wrong plugin path does not stop
        // startup.
        if (directory.exists() && directory.isDirectory()) {
            File connectorConfigurationFile = new File(directory, "connectors.config");
            File renderingEngineConfigurationFile = new File(directory, "engine.config");
            File recordsConfigurationFile = new File(directory, "records.config");
            File datasetsConfigurationFile = new File(directory, "datasets.config");

            boolean configFound = false;
            // Each of the four files is checked independently, so one directory may contribute any
            // combination of them.
            if (connectorConfigurationFile.exists() && connectorConfigurationFile.isFile()) {
                pluginDirectories.add(directory);
                connectorConfigurationFiles.add(connectorConfigurationFile);
                configFound = true;
            }

            if (renderingEngineConfigurationFile.exists() && renderingEngineConfigurationFile.isFile()) {
                pluginDirectories.add(directory);
                renderingEngineFile = renderingEngineConfigurationFile;
                configFound = true;
            }
            if (recordsConfigurationFile.exists() && recordsConfigurationFile.isFile()) {
                pluginDirectories.add(directory);
                recordConfigurationFiles.add(recordsConfigurationFile);
                configFound = true;
            }

            if (datasetsConfigurationFile.exists() && datasetsConfigurationFile.isFile()) {
                pluginDirectories.add(directory);
                datasetConfigurationFiles.add(datasetsConfigurationFile);
                configFound = true;
            }

            if (!configFound) {
                logger.warn("Missing 'connectors.config' or 'engine.config' in plugin directory '%s'", directory.getPath());
            }

        } else {
            logger.warn("Plugin directory '%s' not found", directory.getPath());
        }
    }

    private ClassLoader newClassLoader() throws InitializationException {
        ClassLoaderBuilder builder = new ClassLoaderBuilder();

        /* Add additional jar locations */
        for (File additionalJarLocation : additionalJarLocations) {
            builder.addToClassPath(builder.getJarsInDirectory(additionalJarLocation));
        }

        /* Add plugin directories */
        for (File pluginDirectory : pluginDirectories) {
            // For each directory, classes under bin are added first, then JARs in the directory
            // itself, then those in lib.
            builder.addDirectory(new File(pluginDirectory, "bin"));
            builder.addToClassPath(builder.getJarsInDirectory(pluginDirectory));
            builder.addToClassPath(builder.getJarsInDirectory(new File(pluginDirectory, "lib")));
        }

        for (File recordsConfigFile : recordConfigurationFiles) {
            File directory = recordsConfigFile.getParentFile();
            try {
                builder.addToClassPath(builder.getJarsInDirectory(directory));
                File bin = new File("bin");
                builder.addDirectory(bin);
            } catch (Throwable exc) {
                throw new InitializationException(exc);
            }
        }

        return builder.getClassLoader();
    }

    public boolean hasRenderingEnginePlugin() {
        return renderingEngineFile != null;
    }

    public File getRenderingEngineFile() {
        return renderingEngineFile;
    }

}
