package at.draverel.esl.server;

import at.draverel.esl.core.ESLSystemDefaults;
import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.toolkit.file.DynamicJarFileLoader;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.Arrays;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * ESL server is the core class and encapsulates the execution logic.
 * At startup the service will read command line arguments and prepare the
 * connection to the database (see 'config/database.xml'). If possible, a
 * {@link Level3Server} will be instantiated and started.
 */
public class Server {

    /**
     * Human readable application name.
     */
    public static final String APPLICATION_NAME = "welrilix ESL Server";

    static {
        // This block comes before the logger field, so the logger is initialized before getLogger
        // runs. The BouncyCastle provider is registered for the whole JVM before main starts.
        ESLLogger.initLogger(true);
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * The logger.
     */
    static ESLLogger logger = ESLLogger.getLogger(Server.class);

    /**
     * Default database configuration file name and path.
     */
    private static final File DEFAULT_DATABASE_CONFIG_FILE = new File("config/database.xml");

    /**
     * Start the server.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            OptionParser parser = new OptionParser();

            ESLSystemDefaults defaults = new ESLSystemDefaults();
            OptionSpec<Integer> optionPort = parser.accepts("port", "HTTP(S) port").withRequiredArg()
                    .ofType(Integer.class).defaultsTo(defaults.getServicePort());
            OptionSpec<Boolean> optionSsl = parser.accepts("ssl", "Use SSL over HTTP (HTTPS)").withRequiredArg()
                    .ofType(Boolean.class).defaultsTo(defaults.getUseSSL());
            OptionSpec<File> optionDatabaseConfig = parser.accepts("db-config", "Database configuration file")
                    .withRequiredArg().ofType(File.class).defaultsTo(DEFAULT_DATABASE_CONFIG_FILE);
            // The default is computed while the parser is set up, by probing which LevelNServer
            // classes can be found.
            OptionSpec<Integer> optionServiceLevel = parser.accepts("level", "Start ESL server with this integration level")
                    .withRequiredArg().ofType(Integer.class).defaultsTo(getDefaultServiceLevel());
            OptionSpec<Void> optionCreateDb = parser.accepts("create-db", "Create database tables and exit");
            OptionSpec<Void> optionHelp = parser.accepts("help", "Show this help");
            OptionSpec<Void> optionVersion = parser.accepts("version", "Show version and exit");

            OptionSet options = parser.parse(args);

            File databaseConfigFile = options.valueOf(optionDatabaseConfig);

            // Help and version exit before any driver, plugin or database loading happens.
            if (options.has(optionHelp)) {
                parser.printHelpOn(System.out);
                System.exit(0);
            }
            if (options.has(optionVersion)) {
                Info info = Info.load(Server.class);
                Version version = info.getVersion();
                logger.info("%s %s, Build %d", APPLICATION_NAME, version, version.getBuild());
                System.exit(0);
            }

            // Every option has a default, so unboxing these values does not meet null.
            int serviceLevel = options.valueOf(optionServiceLevel);
            int listenPort = options.valueOf(optionPort);
            boolean ssl = options.valueOf(optionSsl);

            // This also runs for --create-db. The message below is printed only if loading the
            // server succeeded; nothing is started in that case.
            ESLServerInterface server = loadServer(serviceLevel, databaseConfigFile);

            if (options.has(optionCreateDb)) {
                System.out.println("Created ESL internal database tables");
            } else {
                logger.info("Starting %s, Version %s, Build %d", APPLICATION_NAME, server.getVersion().getVersionString(), server.getVersion().getBuild());
                logger.info("Command line arguments: %s", Arrays.toString(args));
                logger.info("Service integration level: %s", serviceLevel);
                new SystemInfo().log();
                server.start(listenPort, ssl);
            }

        } catch (DatasetException exc) {
            logger.error("Could not query database: %s", exc.getMessage());
            fail(exc, true);
        } catch (WebserviceException exc) {
            logger.error("Could not start HTTP service: %s", exc.getMessage());
            fail(exc, true);
        } catch (InitializationException exc) {
            logger.error("Failed to start ESL service: %s", exc.getMessage());
            fail(exc, true);
        } catch (OptionException exc) {
            logger.error("Failed to start ESL service: %s", exc.getMessage());
            fail(exc, true);
        } catch (Throwable exc) {
            logger.error("Unknown error during startup of ESL service. See stack trace for details.");
            fail(exc, true);
        }
    }

    /**
     * Tries levels 3, 2 and 1 and returns the highest whose class loads. If none is found it still
     * returns 1.
     */
    private static int getDefaultServiceLevel() {
        int serviceLevel = 3;
        while (serviceLevel >= 1) {
            try {
                String serverClassName = getServerClassNameForServiceLevel(serviceLevel);
                Class.forName(serverClassName);
                return serviceLevel;
            } catch (ClassNotFoundException ignore) {
                logger.debug("Class for server level %d not found", serviceLevel);
            }
            serviceLevel--;
        }
        return 1;
    }

    private static String getServerClassNameForServiceLevel(int serviceLevel) {
        // For example, level 3 gives at.draverel.esl.server.Level3Server.
        return String.format("at.draverel.esl.server.Level%dServer", serviceLevel);
    }

    private static ESLServerInterface loadServer(int serviceLevel, File databaseConfigFile) throws Throwable {
        try {
            // The relative paths here resolve against the process working directory.
            new DynamicJarFileLoader(new File[] { new File("drivers") });
            // ESL_PLUGIN_PATH may list extra plugin directories separated by semicolons.
            PluginLoader pluginLoader = new PluginLoader("plugins", "ESL_PLUGIN_PATH", "../custom", "../custom-webservice");
            ConnectorConfiguration connectorConfiguration = new ConnectorConfiguration();
            for (File file : pluginLoader.getConnectorConfigurationFiles())
                connectorConfiguration.addConnectorConfiguration(file);

            ClassLoader classLoader = pluginLoader.getClassLoader();
            String serverClassName = getServerClassNameForServiceLevel(serviceLevel);
            // The class is resolved through the plugin class loader, so a server class in a
            // plugin's bin or lib can be found.
            Class<?> serverClass = classLoader.loadClass(serverClassName);
            // The server class needs a public constructor taking (File, ConnectorConfiguration,
            // ClassLoader); otherwise NoSuchMethodException becomes an InitializationException.
            Constructor<?> constructor = serverClass.getConstructor(
                    java.io.File.class, ConnectorConfiguration.class, java.lang.ClassLoader.class);
            return (ESLServerInterface) constructor.newInstance(databaseConfigFile, connectorConfiguration, classLoader);
        } catch (InvocationTargetException exc) {
            // Unwraps the constructor's own exception, so main's catch blocks, for example
            // DatasetException, see the real cause.
            throw exc.getCause();
        } catch (InstantiationException exc) {
            throw exc.getCause();
        } catch (ClassNotFoundException exc) {
            throw new InitializationException(exc);
        } catch (SecurityException exc) {
            throw new InitializationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new InitializationException(exc);
        } catch (IllegalArgumentException exc) {
            throw new InitializationException(exc);
        } catch (IllegalAccessException exc) {
            throw new InitializationException(exc);
        }
    }

    private static void fail(Throwable exc, boolean showTrace) {
        if (showTrace) {
            logger.logException(exc);
        } else {
            logger.logExceptionIfDebugEnabled(exc);
        }
        System.out.println("Failed to start ESL Server. See log for details.");
        System.out.println();
        System.exit(1);
    }

}
