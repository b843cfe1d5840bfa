/*
 * Creates the server object by reflection. loadServer first registers the plugin loader's
 * connector, record and dataset configuration files, and the rendering engine file when one
 * exists, with the startup settings' connector configuration. It then loads the class named after
 * the service level through the plugin class loader and calls its five-argument constructor.
 * Reflection failures are wrapped in InitializationException, while an exception thrown by the
 * constructor itself is unwrapped and rethrown. getDefaultServiceLevel finds the highest level
 * whose server class is on the classpath.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ServerFactory {

    static ESLLogger logger = ESLLogger.getLogger( ServerFactory.class );

    private final ServerStartupSettings serverStartupSettings;


    public ServerFactory(ServerStartupSettings serverStartupSettings) {
        this.serverStartupSettings = serverStartupSettings;
    }


    public Level1Server loadServer( File databaseConfigFile, boolean useSSL ) throws Throwable {

        // Convenience overload: builds a plugin loader from fixed directory names, an environment
        // variable name and two relative paths, and passes null as the platform storage.
        return loadServer( databaseConfigFile, new PluginLoader(
                        new String[] { "drivers" }, new String[] { "plugins" }, "ESL_PLUGIN_PATH", "../custom",
                        "../custom-webservice" ),
                null, useSSL );
    }

    public Level1Server loadServer(File databaseConfigFile, PluginLoader pluginLoader, PlatformStorage platformStorage,
                                   boolean useSSL) throws Throwable {

        try {

            // The settings are handed to the server constructor below, so all configuration files
            // must be registered first.
            for ( File file : pluginLoader.getConnectorConfigurationFiles() ) {
                serverStartupSettings.getConnectorConfiguration().addConnectorConfiguration( file );
            }

            for ( File file : pluginLoader.getRecordsConfigurationFiles() ) {
                serverStartupSettings.getConnectorConfiguration().addRecordConfiguration( file );
            }

            for ( File file : pluginLoader.getDatasetsConfigurationFiles() ) {
                serverStartupSettings.getConnectorConfiguration().addDatasetConfiguration( file );
            }

            if ( pluginLoader.hasRenderingEnginePlugin() ) {
                serverStartupSettings.getConnectorConfiguration().addRenderingConfiguration(
                        pluginLoader.getRenderingEngineFile() );
            }

            ClassLoader classLoader = pluginLoader.getClassLoader();

            final String serverClassName = getServerClassNameForServiceLevel( serverStartupSettings.getServiceLevel() );
            // Loaded through the plugin class loader so a server class supplied by a plugin can be
            // found.
            Class<?> serverClass = classLoader.loadClass( serverClassName );

            // The parameter list must match exactly; boolean.class means a constructor taking
            // Boolean would not match and ends as NoSuchMethodException, wrapped below.
            Constructor<?> constructor = serverClass.getConstructor(
                    File.class, ServerStartupSettings.class, ClassLoader.class, PlatformStorage.class, boolean.class );

            Level1Server server = (Level1Server) constructor.newInstance( databaseConfigFile, serverStartupSettings,
                    classLoader, platformStorage, useSSL );

            return server;

        } catch ( InvocationTargetException exc ) {
            // Unwrapped so callers see the exception the server constructor threw; this is why the
            // method declares Throwable.
            throw exc.getCause();
        } catch ( InstantiationException exc ) {
            // Every other reflection failure is wrapped unchanged in InitializationException.
            throw new InitializationException( exc );
        } catch ( ClassNotFoundException exc ) {
            throw new InitializationException( exc );
        } catch ( SecurityException exc ) {
            throw new InitializationException( exc );
        } catch ( NoSuchMethodException exc ) {
            throw new InitializationException( exc );
        } catch ( IllegalArgumentException exc ) {
            throw new InitializationException( exc );
        } catch ( IllegalAccessException exc ) {
            throw new InitializationException( exc );
        }
    }


    public static String getServerClassNameForServiceLevel( final int serviceLevel ) {
        // Automatically build class name of server from service level.
        final String serverClassName = String.format( "at.draverel.esl.server.Level%dServer", serviceLevel );
        return serverClassName;
    }


    public static int getDefaultServiceLevel() {
        // Tries levels 3, 2, then 1 and returns the first whose class loads; with only
        // Level1Server and Level2Server present the result is 2.
        int serviceLevel = 3;
        while ( serviceLevel >= 1 ) {
            try {
                String serverClassName = getServerClassNameForServiceLevel( serviceLevel );
                // Uses Class.forName with this class's own loader, not the plugin class loader
                // that loadServer uses.
                Class.forName( serverClassName );
                return serviceLevel;
            } catch ( ClassNotFoundException exc ) {
                // Server can not be found, decrement service level, and try again.
                logger.debug( "Class for server level %d not found", serviceLevel );
                serviceLevel--;
            }
        }
        // Reached only when none of the three classes can be loaded.
        return 1;
    }

}
