package at.draverel.esl.server;

import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceOptions;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import java.security.Security;
import java.util.Arrays;

import joptsimple.OptionException;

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
     * Stylesheet of the service's XML pages, served from /webroot.
     */
    private static final String STYLESHEET = "/xsl/server.xsl";

    /**
     * Start the server.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // Help and version exit inside the parser, before any driver, plugin or database loading happens.
            ServerOptionParser options = new ServerOptionParser(args, Info.load(Server.class), APPLICATION_NAME);
            DatabaseMaintenanceOptions maintenanceOptions = options.createDatabaseMaintenanceOptions();
            int serviceLevel = options.getServiceLevel();
            int listenPort = options.getListenPort();
            boolean ssl = options.isSsl();

            // The maintenance that the options ask for runs while the server is built.
            ServerStartupSettings settings = new ServerStartupSettings(new ConnectorConfiguration(STYLESHEET), serviceLevel,
                    listenPort, maintenanceOptions, options.getNetworkInterfaces(), options.getImportFile(), options.getBindAddress());
            Level1Server server = new ServerFactory(settings).loadServer(options.getDatabaseConfigFile(), ssl);

            if (maintenanceOptions.isShutdownService()) {
                maintenanceOptions.printMessage();
                System.exit(0);
            } else if (options.getExportFile() != null) {
                server.exportData(options.getExportFile());
                System.out.println("Exported configuration data to " + options.getExportFile());
                System.exit(0);
            } else {
                if (options.getImportFile() != null) {
                    server.importData(options.getImportFile());
                }
                logger.info("Starting %s, Version %s, Build %d", APPLICATION_NAME, server.getVersion().getVersionString(), server.getVersion().getBuild());
                logger.info("Command line arguments: %s", Arrays.toString(args));
                logger.info("Service integration level: %s", serviceLevel);
                new SystemInfo().log();
                server.start(listenPort, ssl);
                server.startJerseyServer(listenPort, ssl);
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
