/*
 * Starts the label service wizard from the command line. The constructor parses options with
 * jopt-simple and puts the server address, plus an optional configuration file, into the wizard's
 * initial data. It then shows five wizard steps in a WizardDialog on an undecorated frame. The
 * static block initialises logging and registers the Bouncy Castle security provider before any
 * instance exists. After the dialog constructor returns, shutdown ends the process.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.tools.config.wizard.LabelWizard;
import at.draverel.esl.tools.config.wizard.SendUpdateWizard;
import at.draverel.esl.tools.config.wizard.ServerWizard;
import at.draverel.esl.tools.config.wizard.SummaryWizard;
import at.draverel.esl.tools.config.wizard.UpdateWizard;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardModel;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LabelServiceUtility {

    static ESLLogger logger;
    public static final String APPLICATION_NAME = "acme label service utility";
    private static final Integer DEFAULT_RETRY_COUNT;
    private static final String DEFAULT_SERVER_ADDRESS = "localhost";
    private static final int DEFAULT_SERVER_PORT = 8000;
    private static final String DEFAULT_SERVER_USER = "admin";
    private static final String DEFAULT_SERVER_PASSWORD = "admin";

    static {
        ESLLogger.initLogger(true);
        /*
         * register the bouncy castle provider
         */
        Security.addProvider(new BouncyCastleProvider());

        logger = ESLLogger.getLogger(LabelServiceUtility.class);
        // Assigned here rather than at the declaration, so it is set after the provider is
        // registered; it is the default for retries.
        DEFAULT_RETRY_COUNT = Integer.valueOf(3);
    }

    public static void main(final String[] args) {
        GUIUtils.setSystemLookAndFeel();
        try {
            new LabelServiceUtility(args);
        } catch (final Exception exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    public LabelServiceUtility(final String[] args) throws InitializationException, IOException {

        final OptionParser parser = new OptionParser();
        // Every option except config and help has a default, so valueOf below returns a value even
        // when the option is absent.
        final OptionSpec<Integer> optionRetries = parser.accepts("retries", "Number of retries").withRequiredArg().ofType(Integer.class).defaultsTo(DEFAULT_RETRY_COUNT);
        final OptionSpec<String> optionServerAddress = parser.accepts("serveraddress", "Address/Host of ESL server").withRequiredArg().ofType(String.class).defaultsTo(DEFAULT_SERVER_ADDRESS);
        final OptionSpec<Integer> optionServerPort = parser.accepts("serverport", "Port of ESL server").withRequiredArg().ofType(Integer.class).defaultsTo(DEFAULT_SERVER_PORT);
        final OptionSpec<String> optionServerUsername = parser.accepts("user", "User of ESL server").withRequiredArg().ofType(String.class).defaultsTo(DEFAULT_SERVER_USER);
        final OptionSpec<String> optionServerPassword = parser.accepts("password", "Password for user of ESL server").withRequiredArg().ofType(String.class).defaultsTo(DEFAULT_SERVER_PASSWORD);
        final OptionSpec<String> optionConfigFile = parser.accepts("config", "Configuration file (xml)").withOptionalArg().ofType(String.class);
        final OptionSpec<Void> optionHelp = parser.accepts("help", "Show this help");
        final OptionSet options = parser.parse(args);

        // With help, the process exits with status 0 before any other option is read or a window
        // is created.
        if (options.has(optionHelp)) {
            parser.printHelpOn(System.out);
            System.exit(0);
        }

        // Unboxed from the parsed Integer; it falls back to 3 when retries is not given.
        final int retryCount = options.valueOf(optionRetries);
        final String serverAddress = options.valueOf(optionServerAddress);
        final int serverPort = options.valueOf(optionServerPort).intValue();
        final String username = options.valueOf(optionServerUsername);
        final String password = options.valueOf(optionServerPassword);

        // A file is put into initialData only when config was given with a file name.
        final File configFile = options.has(optionConfigFile) && options.valueOf(optionConfigFile) != null ? new File(options.valueOf(optionConfigFile)) : null;

        final Map<String, Object> initialData = new HashMap<String, Object>();
        // The server entry is always present, built from the given or default values; the wizards
        // receive this map as their starting data.
        initialData.put("Server", new ServiceAddress(false, serverAddress, serverPort, username, password));
        if (configFile != null) {
            initialData.put("configurationFile", configFile);
        }

        final WizardModel wizardModel = new WizardModel();

        // The steps are added in this order, and the send step receives the parsed retry count.
        wizardModel.addWizard(new ServerWizard());
        wizardModel.addWizard(new UpdateWizard());
        wizardModel.addWizard(new LabelWizard());
        wizardModel.addWizard(new SendUpdateWizard(retryCount));
        wizardModel.addWizard(new SummaryWizard());

        final ESLFrame frame = new ESLFrame(IconUtils.loadApplicationIcons("LabelServiceUtility"));
        frame.setTitle(APPLICATION_NAME);
        frame.setUndecorated(true);
        frame.setVisible(true);
        // Passing null centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        // has is true only for options actually given on the command line, so defaults alone never
        // enable auto proceed. Example: giving only --serverport 9000 turns it on.
        final boolean autoProceed = (options.has(optionServerAddress)) || (options.has(optionServerPort)) || (options.has(optionServerUsername)) || (options.has(optionServerPassword));
        new WizardDialog(frame, APPLICATION_NAME, wizardModel, initialData, autoProceed);

        // Runs as soon as the WizardDialog constructor returns and exits with status 0.
        shutdown();
    }

    /**
     * Protected, so a subclass can replace ending the process.
     */
    protected void shutdown() {
        System.exit(0);
    }
}
