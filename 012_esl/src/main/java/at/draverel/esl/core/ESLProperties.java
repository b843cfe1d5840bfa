/*
 * Fills in JVM system properties that name key and trust stores and their passwords, before other
 * code reads them. setKeyStore, setTrustStore(false) and setProvisioningTrustStore keep any
 * non-empty value already set, for example by -D on the command line, and only fill a missing or
 * empty one with a fallback. setTrustStore(true) and setProvisioningKeyStore overwrite
 * unconditionally. The javax.net.ssl properties are the standard ones JSSE reads when building its
 * default SSL context, so they must be set before that context is first created.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.InitializationException;

import java.io.File;

public class ESLProperties {

    private static final String KEYSTORE_PATH = "config/certificate.keystore";
    private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";
    public static final String KEYSTORE_PROPERTY = "javax.net.ssl.keyStore";
    public static final String KEYSTORE_PASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";

    /**
     * Points at the JRE's own cacerts file; the slashes are replaced with the platform separator,
     * so on Windows the suffix after java.home becomes \lib\security\cacerts.
     */
    public static final String TRUSTSTORE_DEFAULT_PATH = String.format("%s%s",
            System.getProperty("java.home"),
            "/lib/security/cacerts".replace('/', File.separatorChar));
    /**
     * changeit is the well-known default password of the JRE cacerts store.
     */
    private static final String TRUSTSTORE_DEFAULT_PASSOWRD = "changeit";
    /**
     * A relative path, so it resolves against the working directory of the process.
     */
    private static final String TRUSTSTORE_PATH = "config/certificate.truststore";
    private static final String TRUSTSTORE_PASSOWRD = "<KEYSTORE_PASSWORD>";

    public static final String TRUSTSTORE_FILE_PROPERTY = "javax.net.ssl.trustStore";
    public static final String TRUSTSTORE_PASSWORD_PROPERTY = "javax.net.ssl.trustStorePassword";


    public static final String PROVISIONING_KEYSTORE_FILE_PROPERTY = "com.welrilix.ssl.provisioning.keyStore";
    public static final String PROVISIONING_KEYSTORE_PASSWORD_PROPERTY = "com.welrilix.ssl.provisioning.keyStorePassword";
    private static final String PROVISIONING_KEYSTORE_PATH = "/esl-config/certificate/provisioning.keystore";
    private static final String PROVISIONING_KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

    public static final String PROVISIONING_TRUSTSTORE_FILE_PROPERTY = "com.welrilix.ssl.provisioning.trustStore";
    public static final String PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY = "com.welrilix.ssl.provisioning.trustStorePassword";

    public static void setKeyStore() {
        String customPath = System.getProperty(KEYSTORE_PROPERTY);
        // A null or empty value counts as unset: with -Djavax.net.ssl.keyStore= given empty,
        // config/certificate.keystore is used.
        String keyStorePath = customPath != null && !customPath.isEmpty()
                ? customPath
                : KEYSTORE_PATH;
        String customPassword = System.getProperty(KEYSTORE_PASSWORD_PROPERTY);
        String keyStorePassword = customPassword != null && !customPassword.isEmpty()
                ? customPassword
                : KEYSTORE_PASSWORD;

        System.setProperty(KEYSTORE_PROPERTY, keyStorePath);
        System.setProperty(KEYSTORE_PASSWORD_PROPERTY, keyStorePassword);
    }

    public static void setTrustStore(boolean useDefault) {
        if (useDefault) {
            // Replaces any configured trust store with the JRE default.
            System.setProperty(TRUSTSTORE_FILE_PROPERTY, TRUSTSTORE_DEFAULT_PATH);
            System.setProperty(TRUSTSTORE_PASSWORD_PROPERTY, TRUSTSTORE_DEFAULT_PASSOWRD);
        } else {
            String customPath = System.getProperty(TRUSTSTORE_FILE_PROPERTY);
            String trustStorePath = customPath != null && !customPath.isEmpty()
                    ? customPath
                    : TRUSTSTORE_PATH;
            String customPassword = System.getProperty(TRUSTSTORE_PASSWORD_PROPERTY);
            String trustStorePassword = customPassword != null && !customPassword.isEmpty()
                    ? customPassword
                    : TRUSTSTORE_PASSOWRD;

            System.setProperty(TRUSTSTORE_FILE_PROPERTY, trustStorePath);
            System.setProperty(TRUSTSTORE_PASSWORD_PROPERTY, trustStorePassword);
        }
    }

    public static void setProvisioningKeyStore() {
        // Unlike the other setters, this ignores any value already set for the provisioning key
        // store.
        System.setProperty(PROVISIONING_KEYSTORE_FILE_PROPERTY, PROVISIONING_KEYSTORE_PATH);
        System.setProperty(PROVISIONING_KEYSTORE_PASSWORD_PROPERTY, PROVISIONING_KEYSTORE_PASSWORD);
    }

    public static void setProvisioningTrustStore() throws InitializationException {
        String customPath = System.getProperty(PROVISIONING_TRUSTSTORE_FILE_PROPERTY);
        // The fallback here is the JRE cacerts file, not config/certificate.truststore as in
        // setTrustStore(false).
        String trustStorePath = customPath != null && !customPath.isEmpty()
                ? customPath
                : TRUSTSTORE_DEFAULT_PATH;
        String customPassword = System.getProperty(PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY);
        String trustStorePassword = customPassword != null && !customPassword.isEmpty()
                ? customPassword
                : TRUSTSTORE_DEFAULT_PASSOWRD;

        System.setProperty(PROVISIONING_TRUSTSTORE_FILE_PROPERTY, trustStorePath);
        System.setProperty(PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY, trustStorePassword);
    }

}
