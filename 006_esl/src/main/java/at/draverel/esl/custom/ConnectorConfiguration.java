/*
 * Reads plain-text list files that name one class per line, and resolves those names through a
 * caller-supplied ClassLoader into record classes, dataset classes, connector class names and one
 * rendering engine class name. The add methods fill one file list per kind and ignore null files.
 * Each load method then passes its list to loadClassNames, which trims lines and drops blanks and
 * '#' comments. Connector and rendering engine names are kept only if the class directly declares
 * the requested interface, which isExpectedType checks. Files that do not exist are skipped
 * without error, and read or lookup failures reach callers as InitializationException.
 */
package at.draverel.esl.custom;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;

import com.welrilix.rendering.ImageRenderingEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConnectorConfiguration {

    private final String stylesheet;
    /**
     * Files are read in the order they were added, so the returned names follow that order too.
     */
    private final List<File> configurationFiles = new ArrayList<File>();
    private final List<File> recordFiles = new ArrayList<File>();
    private final List<File> datasetFiles = new ArrayList<File>();
    /**
     * Unlike the lists, this holds a single file, and null means that no rendering engine is
     * configured.
     */
    private File renderingEngineFile;

    public ConnectorConfiguration(String stylesheet) {
        this.stylesheet = stylesheet;
    }

    public String getStylesheet() {
        return stylesheet;
    }

    /**
     * Duplicates are kept, so adding the same file twice yields each of its class names twice.
     */
    public void addConnectorConfiguration(File configFile) {
        if (configFile != null) {
            configurationFiles.add(configFile);
        }
    }

    public void addRecordConfiguration(File recordFile) {
        if (recordFile != null) {
            recordFiles.add(recordFile);
        }
    }

    public void addDatasetConfiguration(File datasetFile) {
        if (datasetFile != null) {
            datasetFiles.add(datasetFile);
        }
    }

    /**
     * @param classLoader classloader to use for loading
     * @return list of Classes - here you need to downcast to the right types manually
     */
    public Collection<Class<?>> loadRecordClasses(ClassLoader classLoader) throws InitializationException {
        // The first name that cannot be found aborts the whole load, so callers get either every
        // class or an exception, never a partial list.
        final Collection<String> recordClassNames = loadClassNames(classLoader, recordFiles);
        final Collection<Class<?>> recordClasses = new ArrayList<Class<?>>();
        for (String recordClassName : recordClassNames) {
            try {
                // ClassLoader.loadClass loads the class without running its static initializers.
                recordClasses.add(classLoader.loadClass(recordClassName));
            } catch (ClassNotFoundException exc) {
                throw new InitializationException(exc, "Record class not found");
            }
        }
        return recordClasses;
    }

    /**
     * @param classLoader classloader to use for loading
     * @return list of Classes - here you need to downcast to the right types manually
     */
    public Collection<Class<?>> loadDatasetClasses(ClassLoader classLoader) throws InitializationException {
        final Collection<String> datasetClassNames = loadClassNames(classLoader, datasetFiles);
        final Collection<Class<?>> datasetClasses = new ArrayList<Class<?>>();
        for (String datasetClassName : datasetClassNames) {
            try {
                datasetClasses.add(classLoader.loadClass(datasetClassName));
            } catch (ClassNotFoundException exc) {
                throw new InitializationException(exc, "Dataset class not found");
            }
        }
        return datasetClasses;
    }

    /**
     * Every listed class is loaded for the check, but only names are returned, and only those
     * whose class declares connectorType directly among its interfaces.
     */
    public Collection<String> loadConnectorClassNames(ClassLoader classLoader, Class<? extends ESLConnector> connectorType) throws InitializationException {
        final Collection<String> connectorClassNames = loadClassNames(classLoader, configurationFiles);
        final Collection<String> filteredConnectorClassNames = new ArrayList<String>();
        for (String connectorClassName : connectorClassNames) {
            try {
                if (isConnector(classLoader, connectorType, connectorClassName.trim())) {
                    // The name added is the one loadClassNames already trimmed.
                    filteredConnectorClassNames.add(connectorClassName);
                }
            } catch (ClassNotFoundException exc) {
                throw new InitializationException(exc, "Connector class not found");
            }
        }
        return filteredConnectorClassNames;
    }

    /**
     * Lines are trimmed, and blank lines and lines starting with '#' are dropped. Runtime errors
     * while reading are wrapped as well, so callers only ever see InitializationException.
     */
    protected Collection<String> loadClassNames(ClassLoader classLoader, Collection<File> files) throws InitializationException {
        // A LinkedList keeps file order and then line order, and duplicate names across files are
        // not removed.
        final Collection<String> classNames = new LinkedList<String>();
        for (File file : files) {
            // A missing file contributes nothing, so a configuration that points only at absent
            // files gives an empty collection.
            if (file.exists()) {
                try {
                    for (String line : FileUtils.readLines(file)) {
                        // skip blank lines and comments
                        if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                            // nothing to do
                        } else {
                            // For example, "  a.b.Foo  " is stored as "a.b.Foo", while "   " and
                            // "# a.b.Old" are dropped; "a.b.Foo # note" does not start with '#'
                            // and is kept whole.
                            classNames.add(line.trim());
                        }
                    }
                } catch (IOException exc) {
                    throw new InitializationException(exc, "Could not read configuration file '%s'", file.getAbsolutePath());
                } catch (RuntimeException exc) {
                    throw new InitializationException(exc, "Unknown error during connector loading");
                }
            }
        }
        return classNames;
    }

    /**
     * getInterfaces lists only the interfaces the class itself declares, so a class implementing
     * an interface that extends expectedType, or inheriting it from a superclass, gives false. The
     * == test also requires the very same Class object.
     */
    protected boolean isExpectedType(ClassLoader classLoader, Class<?> expectedType, String className) throws ClassNotFoundException {
        final Class<?> type = classLoader.loadClass(className);
        for (Class<?> implementingInterface : type.getInterfaces()) {
            if (implementingInterface == expectedType) {
                return true;
            }
        }
        return false;
    }

    private boolean isConnector(ClassLoader classLoader, Class<? extends ESLConnector> connectorType, String className) throws ClassNotFoundException {
        return isExpectedType(classLoader, connectorType, className);
    }

    /**
     * Returns the first qualifying name in file order, or null when no file is set, the file is
     * missing or no line qualifies. For lines "x.Helper" and "x.Engine", where only Engine
     * declares ImageRenderingEngine, the result is "x.Engine".
     */
    public String loadRenderingEngineClassName(ClassLoader classLoader) throws InitializationException {
        final String renderingEngineClassName = null;
        if (renderingEngineFile != null) {
            final Collection<String> engineClassNames = loadClassNames(classLoader, Collections.singleton(renderingEngineFile));
            for (String engineClassName : engineClassNames) {
                try {
                    if (isRenderingEngine(classLoader, engineClassName.trim())) {
                        // Returning here means later lines are never loaded, so an unknown name
                        // after the match causes no error.
                        return engineClassName;
                    }
                } catch (ClassNotFoundException exc) {
                    throw new InitializationException(exc, "Rendering engine class not found");
                }
            }
        }
        return renderingEngineClassName;
    }

    private boolean isRenderingEngine(ClassLoader classLoader, String className) throws ClassNotFoundException {
        return isExpectedType(classLoader, ImageRenderingEngine.class, className);
    }

    /**
     * Replaces any earlier file; passing null clears it, and loadRenderingEngineClassName then
     * returns null.
     */
    public void addRenderingConfiguration(File renderingEngineFile) {
        this.renderingEngineFile = renderingEngineFile;
    }

}
