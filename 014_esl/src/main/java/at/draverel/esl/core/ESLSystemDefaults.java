/*
 * Holds server port and SSL defaults, starting from built-in values that up to three option files
 * can override, read in a fixed order. Each file holds command-line style options, split on
 * whitespace and parsed with jopt-simple. A later file overrides any value an earlier one set, so
 * config/defaults.config in the working directory wins over ../common, which wins over ~/.esl in
 * the user's home. Missing files are skipped and earlier values stay in place.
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

    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_USERNAME = "admin";
    public static final String DEFAULT_ACCESS_POINT_ADMINISTRATION_PASSWORD = "admin";

	public static final int DEFAULT_ACCESS_POINT_TCP_LISTEN_PORT = 8080;
	public static final boolean DEFAULT_ACCESS_POINT_USE_SSL = false;

	public static final String DEFAULT_SERVER_ADMINISTRATOR_USERNAME = "admin";
	public static final String DEFAULT_SERVER_USER_USERNAME = "esl";
    public static final String DEFAULT_SERVER_READONLY_USERNAME = "readonly";

	public static final int DEFAULT_SERVER_TCP_LISTEN_PORT = 8000;
	public static final boolean DEFAULT_SERVER_USE_SSL = false;

	public static int DEFAULT_DISCOVERY_BROADCAST_PORT = 8000;


	/**
	 * Built-in defaults stay in place unless a config file names the option.
	 */
	private boolean useSSL = DEFAULT_SERVER_USE_SSL;
	private int servicePort = DEFAULT_SERVER_TCP_LISTEN_PORT;

	public ESLSystemDefaults() throws IOException {
        // Order matters: each parse writes only the options it finds, so the last file read has
        // the final say.
        parseFromFile(new File(FilenameUtils.concat(FilenameUtils.concat(System.getProperty("user.home"), ".esl"), CONFIG_FILE_NAME)));
        parseFromFile(new File(FilenameUtils.concat(new File("../common").getAbsolutePath(), CONFIG_FILE_NAME)));
		parseFromFile(new File(FilenameUtils.concat("config", CONFIG_FILE_NAME)));
	}

    private void parseFromFile(File configFile) throws IOException {
        logger.info("Loading system defaults from %s", configFile.getAbsolutePath());
        if (configFile.exists()) {
            // Splitting on whitespace turns file text such as "--port 9000 --ssl true" into option
            // tokens.
            String[] args = StringUtils.split(FileUtils.read(configFile));
            parseSystemDefaults(args);
        }
    }

	private void parseSystemDefaults(String[] args) {

		OptionParser parser = new OptionParser();
		OptionSpec<Integer> optionServicePort = parser.accepts("port").withRequiredArg().ofType(Integer.class);
		OptionSpec<Boolean> optionUseSSL = parser.accepts("ssl").withRequiredArg().ofType(Boolean.class);

		OptionSet options;
		// An unrecognized option makes parse throw OptionException, an unchecked exception that
		// escapes the constructor. A port that is not an integer fails later, in valueOf.
		options = parser.parse(args);

		// Fields change only for options that are present, so a file that sets only port keeps the
		// ssl value from earlier files.
		if (options.has(optionUseSSL)) {
			useSSL = options.valueOf(optionUseSSL);
		}
		if (options.has(optionServicePort)) {
			servicePort = options.valueOf(optionServicePort);
		}
	}

	public boolean getUseSSL() {
		return this.useSSL;
	}

	public int getServicePort() {
		return this.servicePort;
	}

}
