/*
 * Entry point and common base of the access point controllers. main parses the command line,
 * starts the shared imprecise clock and builds one UDP and one TCP controller. It then either
 * loads access points from the configuration files and hands each to the matching controller, or
 * opens the GUI with both controllers and the file list. Each controller instance registers a JVM
 * shutdown hook. shutdown stops every access point the subclass reports before the subclass
 * releases its own resources.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.controller.tcp.TCPAccessPointController;
import at.draverel.esl.accesspoint.controller.udp.UDPAccessPointController;
import at.draverel.esl.accesspoint.taskqueue.ImpreciseDateTimeProvider;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.DefaultTCPTLSConfiguration;

import java.io.IOException;
import java.security.Security;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This is the abstract class for all Access Point Controllers
 *
 */
public abstract class AccessPointController implements Shutdownable {

    protected final boolean removeOnShutdown;
    protected final boolean ignoreAccessPointId;
    protected final AccessPointInfoHolder infoHolder;
    static ESLLogger logger;
    /**
     * First local port given to ConfigurationLoader; successfully loaded access points get 8080,
     * 8081 and so on, continuing across files.
     */
    private static final int INITIAL_PORT = 8080;
    public static final byte MAIN_RELEASE = 1;
    public static final byte SUB_RELEASE = 0;
    public static final byte PATCHLEVEL = 2;
    public static final String BRANCH_NAME = "welrilix";
    public static final String APPLICATION_NAME = "SES-welrilix Access Point Controller";
    /**
     * Built from the release constants above, giving 1.0.2 on the named branch.
     */
    public static final Version VERSION = new Version(MAIN_RELEASE, SUB_RELEASE, PATCHLEVEL, BRANCH_NAME);

    static {
        // Runs once when the class loads, so the Bouncy Castle provider is registered before main
        // or any controller runs.
        Security.addProvider(new BouncyCastleProvider());
        logger = ESLLogger.getLogger(AccessPointController.class);
    }

    public static void main(String[] args) {
        ESLLogger.initLogger(true);
        try {
            loadAccessPointController(args);
        } catch (IOException exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    public static void stop(String[] args) {
        // Exits with status 0 whatever the arguments; JVM shutdown hooks, including those
        // registered by the controllers, run on this exit.
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    private static void loadAccessPointController(String[] args) throws IOException {

        OptionParser parser = new OptionParser();
        // --config takes an optional value and may be given more than once; every value given is
        // collected below.
        OptionSpec<String> optionHostFile = (OptionSpec<String>) parser.accepts("config", "Configuration file").withOptionalArg().ofType(String.class);
        OptionSpec<Void> optionNoGui = (OptionSpec<Void>) parser.accepts("nogui", "Disable GUI");
        OptionSpec<Void> optionHelp = (OptionSpec<Void>) parser.accepts("help", "Show this help");
        OptionSet options = parser.parse(args);

        // --help prints usage and exits before the clock or any controller is started.
        if (options.has(optionHelp)) {
            parser.printHelpOn(System.out);
            System.exit(0);
        }

        // Null when --config is absent; ConfigurationLoader treats null like an empty list and
        // loads nothing.
        List<String> configs = options.has(optionHostFile) ? options.valuesOf(optionHostFile) : null;
        boolean showGui = !options.has(optionNoGui);
        UDPAccessPointController udpAccessPointController;
        TCPAccessPointController tcpAccessPointController;
        try {

            ImpreciseDateTimeProvider.createAndStart(5);

            // !showGui is true only with --nogui, and it is passed the same way to the TCP
            // controller.
            udpAccessPointController =
                    new UDPAccessPointController(!showGui, 7353, 7999, null);


            tcpAccessPointController = new TCPAccessPointController(!showGui, new TCPDefaultAPSettings(), new DefaultTCPTLSConfiguration(null, null));


            // In headless mode, each configuration read from the files is routed by its access
            // point id: UDP ids go to the UDP controller and all others to the TCP controller.
            if (!showGui) {

                final ConfigurationLoader configurationLoader = new ConfigurationLoader(INITIAL_PORT);

                List<ThinAccessPointConfiguration> configurations = configurationLoader.loadConfigurationsFromFiles(configs);

                for (ThinAccessPointConfiguration configuration : configurations) {
                    if (ThinAccessPointTableModel.isUdp(configuration.getAccessPointId())) {
                        udpAccessPointController.addAccessPoint(configuration);
                    } else {
                        tcpAccessPointController.addAccessPoint(configuration);
                    }
                }

            } else {
                // GUI mode receives both controllers and the raw file list, which may be null.
                new AccessPointControllerGUI(udpAccessPointController, tcpAccessPointController, configs);
            }
        } catch (InitializationException exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    public AccessPointController(boolean removeOnShutdown, AccessPointInfoHolder infoHolder) throws InitializationException {
        // Delegates with ignoreAccessPointId set to false.
        this(removeOnShutdown, false, infoHolder);
    }

    public AccessPointController(boolean removeOnShutdown, boolean ignoreAccessPointId, AccessPointInfoHolder infoHolder) throws InitializationException {
        this.removeOnShutdown = removeOnShutdown;
        this.ignoreAccessPointId = ignoreAccessPointId;
        this.infoHolder = infoHolder;
        // Each instance registers its own JVM shutdown hook wrapping itself.
        Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(this));
    }

    protected abstract void initializeModelAndDispatch() throws InitializationException;

    protected abstract void innerShutdown();

    protected abstract void shutdownAccessPoint(Integer key);

    protected abstract List<Integer> getAccessPointKeys();

    public abstract boolean isRunning(ThinAccessPointConfiguration configuration);

    public abstract void addAccessPoint(ThinAccessPointConfiguration configuration) throws InitializationException;

    public abstract void removeAccessPoint(ThinAccessPointConfiguration configuration);

    public void shutdownAllAccessPoints() {
        logger.info("Shutting down all access points");

        // The keys are taken once before the loop, so shutdownAccessPoint may remove entries when
        // the subclass returns a copy, as AccessPointModel.getAccessPointKeys does.
        List<Integer> accessPointAddresses = getAccessPointKeys();
        for (Integer accessPointAddress : accessPointAddresses) {
            shutdownAccessPoint(accessPointAddress);
        }
    }

    @Override
    public void shutdown() {
        // Every access point is stopped first; only then does the subclass's own shutdown run.
        shutdownAllAccessPoints();
        innerShutdown();
    }
}
