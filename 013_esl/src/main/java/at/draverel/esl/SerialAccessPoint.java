/*
 * Starts the access point process. A static initializer sets the logging context, initializes the
 * logger and registers the BouncyCastle security provider before main runs. main reads an optional
 * port option and sets JVM-wide SSL keystore properties. It then builds the backend control,
 * configuration storage and system attributes on one shared platform storage, sets the
 * provisioning keystore, starts the time-sync provider and passes everything to the factory that
 * creates the access point module. A shutdown hook stops both the module and the time provider,
 * and startup errors are logged rather than rethrown, so main returns after a failure.
 */
package at.draverel.esl;

import at.draverel.esl.accesspoint.AccessPointFactory;
import at.draverel.esl.accesspoint.AccessPointModule;
import at.draverel.esl.accesspoint.taskqueue.ImpreciseDateTimeProvider;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.DefaultAccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.control.DefaultAccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.DefaultAccessPointConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.HSQLDBPlatformStorage;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.ESLProperties;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.log.ESLLogger;

import java.net.SocketException;
import java.security.Security;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.logging.log4j.ThreadContext;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SerialAccessPoint {
    /**
     * Assigned once in the static initializer, after initLogger has run, so every later use goes
     * through the configured logging setup.
     */
    static ESLLogger logger;

    static {
        // Put into the thread context before the logger is initialized, so the key is already
        // present when the first log line of this thread is written.
        ThreadContext.put("application", "accesspoint");
        ESLLogger.initLogger(false, true);
        // Registered in the static block so the provider is available before main sets up any key
        // stores or SSL properties.
        Security.addProvider(new BouncyCastleProvider());
        logger = ESLLogger.getLogger(SerialAccessPoint.class);
    }        
    /**
     * Used when no port option is given; running with --port 9000 passes 9000 to the factory
     * instead of 8080.
     */
    private static final int DEFAULT_TCP_LISTEN_PORT = 8080;    
    private static final String FIRMWARE_FILE = "firmware.xml";

    /**
     * Starts the welrilix Access Point.
     * @param args Parameters
     */
    public static void main(String[] args) {
        logger.info("Starting %s", "SES-welrilix Access Point AP-2010");

        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionPort = parser.accepts("port").withRequiredArg().ofType(Integer.class);
        // Parsing happens before the try block, so an unknown option or a non-integer port value
        // is not caught by the handlers below and ends main with that exception.
        OptionSet options = parser.parse(args);
        int port = options.has(optionPort) ? options.valueOf(optionPort) : DEFAULT_TCP_LISTEN_PORT;            
        
        // we try to perform initialization, and log the error if one occurs
        try {            
            // setup SSL
            setCustomSSLProperties();
            
            // create and initialize access point base components (i.e. system attribute and configuration manager)            
            PlatformStorage accessPointStorage = new HSQLDBPlatformStorage();
            // The backend control, configuration storage and system attributes are all built on
            // the same storage instance rather than separate stores.
            AccessPointBackendControl backendControl = new DefaultAccessPointBackendControl(accessPointStorage, true);
            DefaultAccessPointConfigurationStorage configurationStorage = new DefaultAccessPointConfigurationStorage(accessPointStorage);            
            AccessPointSystemAttributes systemAttributes = new DefaultAccessPointSystemAttributes(accessPointStorage, true, null);            

            // Runs after the general keystores from setCustomSSLProperties are set, and before the
            // configuration manager and the access point module are constructed.
            setProvisioningSSLProperties();
            
            AccessPointConfigurationManager configurationManager = new AccessPointConfigurationManager(backendControl, configurationStorage);
            
            // startup and schedule time-sync service
            ImpreciseDateTimeProvider.createAndStart(1);

            // create and initialize the access point including configuration support
            AccessPointModule accessPointModule = new AccessPointFactory().createAccessPoint(backendControl, configurationStorage, systemAttributes, configurationManager, port, false, FIRMWARE_FILE);                        
            
            // register jvm shutdown hook to shutdown the access point and the time synch service cleanup
            Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(accessPointModule, ImpreciseDateTimeProvider.getInstance()));            

            // Added only after the whole setup succeeded; if any step throws, the handlers log
            // without an access point ID in the context.
            ThreadContext.put("AP_ID", String.valueOf(systemAttributes.getId()));
        }
        catch (SocketException e) {
            // Socket failures log only the message; the stack trace appears only when debug
            // logging is enabled.
            logger.error("Could not create socket: %s", e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
        }
        catch (InitializationException e) {
            logger.error("Error during welrilix Access Point initialization");
            logger.logException(e);
        }
        catch (Exception e) {
            // Catch order matters: socket and initialization failures are matched first, and any
            // other exception falls through to this handler, which logs the full trace.
            logger.error("Unknown error during startup of welrilix Access Point. See stack trace for details.");
            logger.logException(e);
        }
    }

    /**
     * Sets the standard JVM keystore and truststore system properties, then lets ESLProperties
     * apply the global keystore; these are process-wide and apply to everything created after this
     * call.
     */
    private static void setCustomSSLProperties() {
        // sun properties
        System.setProperty("javax.net.ssl.keyStore", "/esl/security/certificate.keystore");                        
        System.setProperty("javax.net.ssl.trustStore", "/esl/security/certificate.truststore");                         
        // set global SSL properties
        ESLProperties.setKeyStore();
    }

    /**
     * Sets the provisioning keystore property and applies it for the ACCESSPOINT device mode,
     * regardless of the mode later read from the system attributes.
     */
    private static void setProvisioningSSLProperties() {
        // welrilix properties
        System.setProperty("com.welrilix.ssl.provisioning.keyStore", "/esl/security/provisioning.keystore");      
        // set provisioning SSL properties
        ESLProperties.setProvisioningKeyStore(DeviceMode.ACCESSPOINT);
    }        
}
