/*
 * Reads optional user overrides from a properties file in a config folder below the working
 * directory and serves them to the caller. When the file is absent the properties stay empty, so
 * each override lookup returns null and the password lookup falls back to hashing the default. A
 * failure while reading the file is wrapped in an InitializationException, so construction either
 * loads the whole file or fails.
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
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class OverrideConfiguration {

    static ESLLogger logger = ESLLogger.getLogger(OverrideConfiguration.class);

    private static final String USER_OVERRIDES_FILE = "config/configuration.overrides";
    private Properties properties = new Properties();

    /**
     * @throws at.draverel.toolkit.InitializationException
     */
    public OverrideConfiguration() throws InitializationException {
        File configurationOverrides = new File(USER_OVERRIDES_FILE);
        if (!configurationOverrides.exists()) {
            logger.info("User configuration overrides not found, using system defaults");
            return;
        }
        // FileReader decodes with the platform default charset, so the file's encoding must match
        // it.
        try (FileReader reader = new FileReader(configurationOverrides)) {
            properties.load(reader);
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * @param configurationName Configuration name
     * @param type              Configuration type
     * @param systemDefault     System default for this configuration
     * @return the user specified override value or null if no override is specified
     */
    public Configuration getOverrideValue(String configurationName, BasicType type, String systemDefault) {
        // Only keys that appear in the file match; there is no fallback to the system default
        // here.
        String overrideValue = properties.getProperty(configurationName);
        if (overrideValue != null) {
            // The Configuration keeps both the default and the trimmed override, so surrounding
            // blanks in the file are ignored.
            return new Configuration(configurationName, type, systemDefault,
                    overrideValue != null ? StringUtils.trim(overrideValue) : overrideValue);
        }
        return null;
    }

    /**
     * @param username              Username which is associated with the password
     * @param systemDefaultPassword System default password (plain text!)
     * @return Salted password hash
     */
    public String getPasswordHash(String username, String systemDefaultPassword) throws InitializationException {
        // A value found under this key is returned unchanged, not trimmed and not hashed, so the
        // file must already hold the hash.
        String passwordHash = properties.getProperty(username + "Password");
        if (passwordHash == null) {
            try {
                // Without an override the plain default is hashed again on each call rather than
                // cached.
                passwordHash = Password.createFromPlainPassword(systemDefaultPassword).getSaltedHash();
            } catch (NoSuchAlgorithmException exc) {
                throw new InitializationException(exc);
            } catch (UnsupportedEncodingException exc) {
                throw new InitializationException(exc);
            }
        }
        return passwordHash;
    }

    public Set<Object> getConfigurationKeys() {
        // This is the live key set of the loaded properties, not a copy.
        return properties.keySet();
    }

}
