/*
 * Holds the server's startup settings. It starts from hard-coded defaults and overrides them from
 * up to three defaults.config files holding command-line-style options. The constructor reads the
 * files in a fixed order, and each parse changes only the options present, so a later file
 * overrides an earlier one option by option. Only the service port and the server SSL flag can be
 * changed this way. The other instance flags keep their DEFAULT_ values.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class ESLSystemDefaults {


    static ESLLogger logger = ESLLogger.getLogger(ESLSystemDefaults.class);


    private static final String CONFIG_FILE_NAME = "defaults.config";

    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_REALM = "welrilix Access Point";
    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_USERNAME = "admin";
    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_PASSWORD = "admin";

    public static final int DEFAULT_ACCESS_POINT_TCP_LISTEN_PORT = 8080;

    public static final int DEFAULT_SLOT_CHANNEL_REMOTE_PORT = 7353;
    public static final int DEFAULT_SLOT_CHANNEL_TLS_REMOTE_PORT = 7354;


    public static final boolean DEFAULT_ACCESS_POINT_USE_SSL = false;


    public static final String DEFAULT_SERVER_ADMINISTRATOR_USERNAME = "admin";
    public static final String DEFAULT_SERVER_USER_USERNAME = "esl";
    public static final String DEFAULT_SERVER_READONLY_USERNAME = "readonly";
    public static final int DEFAULT_SERVER_TCP_LISTEN_PORT = 8000;


    public static final boolean DEFAULT_SERVER_USE_SSL = false;
    public static final boolean DEFAULT_JERSEY_USE_SSL = false;
    public static final boolean DEFAULT_SSL_STRICT_VERIFICATION = false;
    public static final boolean DEFAULT_SSL_HOSTNAME_VERIFICATION = false;
    public static final boolean DEFAULT_SSL_CLIENT_CERTIFICATES = false;


    public static final boolean DEFAULT_SHUTDOWN_IF_DISK_SPACE_EXCEEDS_LIMITS = false;

    public static int DEFAULT_DISCOVERY_BROADCAST_PORT = 8000;

    private boolean useServerSSL = DEFAULT_SERVER_USE_SSL;
    private boolean useJerseySSL = DEFAULT_JERSEY_USE_SSL;
    private boolean sslStrictVerification = DEFAULT_SSL_STRICT_VERIFICATION;
    private boolean sslHostnameVerification = DEFAULT_SSL_HOSTNAME_VERIFICATION;
    private boolean sslClientCertificates = DEFAULT_SSL_CLIENT_CERTIFICATES;
    private boolean shutdownIfDiskSpaceExceedsLimits = DEFAULT_SHUTDOWN_IF_DISK_SPACE_EXCEEDS_LIMITS;
    private int servicePort = DEFAULT_SERVER_TCP_LISTEN_PORT;


    public ESLSystemDefaults() throws IOException {

        // The order is the user's home ~/.esl, then ../common relative to the working directory,
        // then the local config directory, so the local config file has the last word. For
        // example, "--port 9000" at home and "--port 9100" in config gives port 9100.
        parseFromFile(new File(FilenameUtils.concat(FilenameUtils.concat(System.getProperty("user.home"), ".esl"), CONFIG_FILE_NAME)));

        parseFromFile(new File(FilenameUtils.concat(new File("../common").getAbsolutePath(), CONFIG_FILE_NAME)));

        parseFromFile(new File(FilenameUtils.concat("config", CONFIG_FILE_NAME)));
    }


    private void parseFromFile(File configFile) throws IOException {
        logger.info("Loading system defaults from %s", configFile.getAbsolutePath());

        // A missing file is only logged and skipped, but a file that exists and cannot be read
        // raises IOException out of the constructor.
        if (configFile.exists()) {
            // The whole file is split on whitespace into an argument array, so line breaks and
            // spaces are the same. For example, "--port 9000 --ssl true" becomes four arguments.
            String[] args = StringUtils.split(FileUtils.read(configFile));
            parseSystemDefaults(args);
        }
    }


    private void parseSystemDefaults(String[] args) {

        OptionParser parser = new OptionParser();


        // Both options need a value, so "--ssl" on its own or an option name jopt-simple does not
        // know makes parse throw its unchecked OptionException.
        OptionSpec<Integer> optionServicePort = (OptionSpec<Integer>) parser.accepts("port").withRequiredArg().ofType(Integer.class);
        OptionSpec<Boolean> optionUseSSL = (OptionSpec<Boolean>) parser.accepts("ssl").withRequiredArg().ofType(Boolean.class);


        OptionSet options = parser.parse(args);

        // Fields are assigned only for options present in this file, which keeps the values left
        // by earlier files.
        if (options.has(optionUseSSL)) {
            this.useServerSSL = options.valueOf(optionUseSSL);
        }

        if (options.has(optionServicePort)) {
            this.servicePort = options.valueOf(optionServicePort);
        }
    }


    public boolean isUseServerSSL() {
        return useServerSSL;
    }

    /**
     * The name the server's start reads the same setting under.
     */
    public boolean getUseSSL() {
        return useServerSSL;
    }


    public boolean isUseJerseySSL() {
        return useJerseySSL;
    }


    public boolean isSslStrictVerification() {
        return sslStrictVerification;
    }


    public boolean isSslHostnameVerification() {
        return sslHostnameVerification;
    }


    public boolean isSslClientCertificates() {
        return sslClientCertificates;
    }


    public int getServicePort() {
        return servicePort;
    }


    public boolean isShutdownIfDiskSpaceExceedsLimits() {
        return shutdownIfDiskSpaceExceedsLimits;
    }
}
