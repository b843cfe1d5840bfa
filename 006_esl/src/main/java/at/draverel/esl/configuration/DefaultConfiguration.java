/*
 * Supplies start-up defaults by overlaying optional user properties, read once in the constructor
 * from a local file, on caller-given system defaults. Each configuration lookup yields a record
 * carrying both values, and password lookups return a stored hash or hash the system default
 * password.
 */
package at.draverel.esl.configuration;

import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;

import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class DefaultConfiguration  {

    static ESLLogger logger = ESLLogger.getLogger(DefaultConfiguration.class);

    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final String USER_DEFAULTS_FILE = "config/configuration.defaults";

    private Properties properties = new Properties();

    public DefaultConfiguration() throws InitializationException {

        final File configurationDefaults = new File(USER_DEFAULTS_FILE);

        // Without the file, properties stay empty and every lookup falls back to its system
        // default.
        if (!configurationDefaults.exists()) {
            logger.info("User configuration defaults not found, using system defaults");
            return;
        }

        // Any read or parse failure aborts construction as an InitializationException.
        try (FileReader reader = new FileReader(configurationDefaults)) {
            properties.load(reader);
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    public Configuration getDefault(String key, BasicType valueType, String systemDefault) {
        String userDefault = properties.getProperty(key);
        if (userDefault == null) {
            userDefault = systemDefault;
        }

        // Both defaults are kept. If the key is absent, the system and user values are the same
        // string.
        return new Configuration(key, valueType, systemDefault, userDefault);
    }

    public String getPasswordHash(String username, String systemDefaultPassword) throws InitializationException {
        // The key is the username plus "Password", so "admin" reads "adminPassword". A stored
        // value is returned as the hash without being rehashed.
        String pwhash = properties.getProperty(username + "Password");
        if (pwhash == null) {
            try {
                // Only reached when no user value exists, and it runs on each such call.
                pwhash = Password.createFromPlainPassword(systemDefaultPassword).getSaltedHash();
            } catch (NoSuchAlgorithmException exc) {
                throw new InitializationException(exc);
            } catch (UnsupportedEncodingException exc) {
                throw new InitializationException(exc);
            }
        }
        return pwhash;
    }
}
