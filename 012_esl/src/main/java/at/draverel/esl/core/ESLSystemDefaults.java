/*
 * Collects server defaults, starting from the constants and then applying files named
 * defaults.config found in the user's .esl directory, in ../common and in config, in that order.
 * Each file holds whitespace-separated command-line style text parsed for two options, port and
 * ssl. A later file overrides earlier ones only for the options it sets, and missing files are
 * skipped. The other SSL flags are never read from files and keep their constant values.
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


    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_REALM = "Example Access Point";
    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_USERNAME = "admin";
    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_PASSWORD = "admin";
    public static final int DEFAULT_ACCESS_POINT_TCP_LISTEN_PORT = 8080;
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


    public static int DEFAULT_DISCOVERY_BROADCAST_PORT = 8000;


    private boolean useServerSSL = DEFAULT_SERVER_USE_SSL;
    private boolean useJerseySSL = DEFAULT_JERSEY_USE_SSL;
    private boolean sslStrictVerification = DEFAULT_SSL_STRICT_VERIFICATION;
    private boolean sslHostnameVerification = DEFAULT_SSL_HOSTNAME_VERIFICATION;
    private boolean sslClientCertificates = DEFAULT_SSL_CLIENT_CERTIFICATES;

    private int servicePort = DEFAULT_SERVER_TCP_LISTEN_PORT;


    public ESLSystemDefaults() throws IOException {
        // Order sets precedence: the config file in the working directory is parsed last and wins.
        parseFromFile(new File(FilenameUtils.concat(FilenameUtils.concat(System.getProperty("user.home"), ".esl"), CONFIG_FILE_NAME)));
        // Resolved from the working directory, so the result depends on where the process is
        // started.
        parseFromFile(new File(FilenameUtils.concat(new File("../common").getAbsolutePath(), CONFIG_FILE_NAME)));
        parseFromFile(new File(FilenameUtils.concat("config", CONFIG_FILE_NAME)));
    }

    private void parseFromFile(File configFile) throws IOException {
        logger.info("Loading system defaults from %s", configFile.getAbsolutePath());
        // The path is logged even when the file is absent and nothing is read.
        if (configFile.exists()) {
            // Splitting on whitespace turns text such as --port 9000 --ssl true into four tokens
            // for the parser.
            String[] args = StringUtils.split(FileUtils.read(configFile));
            parseSystemDefaults(args);
        }
    }

    private void parseSystemDefaults(String[] args) {
        // A fresh parser per file accepts only these two options, so any other option in a file
        // makes parse throw and aborts the constructor.
        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionServicePort = parser.accepts("port").withRequiredArg().ofType(Integer.class);
        OptionSpec<Boolean> optionUseSSL = parser.accepts("ssl").withRequiredArg().ofType(Boolean.class);
        OptionSet options = parser.parse(args);

        // Fields change only for options that are present, so a value from an earlier file
        // survives otherwise.
        if (options.has(optionUseSSL))
            useServerSSL = (Boolean) options.valueOf(optionUseSSL);

        if (options.has(optionServicePort))
            servicePort = (Integer) options.valueOf(optionServicePort);
    }

    public boolean isUseServerSSL() {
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
}
