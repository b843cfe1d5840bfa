/*
 * Puts the JVM's SSL key store and trust store system properties, and the matching provisioning
 * properties, into place before secure connections are made. Each setter reads the current system
 * property and keeps it when it is non-null and non-empty. Otherwise it falls back to a built-in
 * path and password. It then writes the chosen value back, so every later reader of the property
 * sees a value.
 */
package at.draverel.esl.core;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.toolkit.InitializationException;

import java.io.File;

public class ESLProperties {

    public static final String KEYSTORE_PROPERTY = "javax.net.ssl.keyStore";
    public static final String KEYSTORE_PASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";


    /**
     * A relative path, resolved against the process working directory.
     */
    private static final String KEYSTORE_PATH = "config/certificate.keystore";
    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    /**
     * The JDK's bundled CA file under java.home, with the path separators converted for the
     * platform, for example "\lib\security\cacerts" appended on Windows.
     */
    public static final String TRUSTSTORE_DEFAULT_PATH = String.format("%s%s", System.getProperty("java.home"), "/lib/security/cacerts".replace('/', File.separatorChar));
    private static final String TRUSTSTORE_DEFAULT_PASSOWRD = "changeit";
    private static final String TRUSTSTORE_PATH = "config/certificate.truststore";
    private static final String TRUSTSTORE_PASSOWRD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    public static final String TRUSTSTORE_FILE_PROPERTY = "javax.net.ssl.trustStore";
    public static final String TRUSTSTORE_PASSWORD_PROPERTY = "javax.net.ssl.trustStorePassword";


    public static final String PROVISIONING_KEYSTORE_FILE_PROPERTY = "com.welrilix.ssl.provisioning.keyStore";
    public static final String PROVISIONING_KEYSTORE_PASSWORD_PROPERTY = "com.welrilix.ssl.provisioning.keyStorePassword";
    public static final String APPLIANCE_PROVISIONING_KEYSTORE_PATH = "/esl-config/certificate/provisioning.keystore";
    public static final String ACCESS_POINT_PROVISIONING_KEYSTORE_PATH = "/esl/security/provisioning.keystore";
    private static final String PROVISIONING_KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";


    public static final String PROVISIONING_TRUSTSTORE_FILE_PROPERTY = "com.welrilix.ssl.provisioning.trustStore";
    public static final String PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY = "com.welrilix.ssl.provisioning.trustStorePassword";


    public static final String ACCESS_POINT_KEYSTORE_PATH = "/esl/security/certificate.keystore";
    public static final String ACCESS_POINT_TRUSTSTORE_PATH = "/esl/security/certificate.truststore";


    public static void setKeyStore() {

        String customPath = System.getProperty(KEYSTORE_PROPERTY);
        // A property that is set to an empty string counts as unset and is replaced by the
        // default.
        String keyStorePath = customPath != null && !customPath.isEmpty() ? customPath : KEYSTORE_PATH;

        String customPassword = System.getProperty(KEYSTORE_PASSWORD_PROPERTY);
        String keyStorePassword = customPassword != null && !customPassword.isEmpty() ? customPassword : KEYSTORE_PASSWORD;


        System.setProperty(KEYSTORE_PROPERTY, keyStorePath);
        System.setProperty(KEYSTORE_PASSWORD_PROPERTY, keyStorePassword);
    }


    public static void setTrustStore(boolean useDefaultJavaTrustStore) {
        // With the default store requested, both properties are overwritten unconditionally, so
        // any path or password given on the command line is discarded.
        if (useDefaultJavaTrustStore) {
            System.setProperty(TRUSTSTORE_FILE_PROPERTY, TRUSTSTORE_DEFAULT_PATH);
            System.setProperty(TRUSTSTORE_PASSWORD_PROPERTY, TRUSTSTORE_DEFAULT_PASSOWRD);
        } else {
            String customPath = System.getProperty(TRUSTSTORE_FILE_PROPERTY);
            String trustStorePath = customPath != null && !customPath.isEmpty() ? customPath : TRUSTSTORE_PATH;

            String customPassword = System.getProperty(TRUSTSTORE_PASSWORD_PROPERTY);
            String trustStorePassword = customPassword != null && !customPassword.isEmpty() ? customPassword : TRUSTSTORE_PASSOWRD;


            System.setProperty(TRUSTSTORE_FILE_PROPERTY, trustStorePath);
            System.setProperty(TRUSTSTORE_PASSWORD_PROPERTY, trustStorePassword);
        }
    }


    public static void setProvisioningKeyStore(DeviceMode deviceMode) {

        String customPath = System.getProperty(PROVISIONING_KEYSTORE_FILE_PROPERTY);
        String customPassword = System.getProperty(PROVISIONING_KEYSTORE_PASSWORD_PROPERTY);

        // With no custom path, the location depends on the device mode: CORE_APPLIANCE uses the
        // appliance path and every other mode uses the access point path. A custom path always
        // wins.
        String keyStorePath = customPath != null && !customPath.isEmpty() ? customPath :
                deviceMode == DeviceMode.CORE_APPLIANCE ? APPLIANCE_PROVISIONING_KEYSTORE_PATH : ACCESS_POINT_PROVISIONING_KEYSTORE_PATH;
        String keyStorePassword = customPassword != null && !customPassword.isEmpty() ? customPassword : PROVISIONING_KEYSTORE_PASSWORD;


        System.setProperty(PROVISIONING_KEYSTORE_FILE_PROPERTY, keyStorePath);
        System.setProperty(PROVISIONING_KEYSTORE_PASSWORD_PROPERTY, keyStorePassword);
    }


    public static void setProvisioningTrustStore() throws InitializationException {

        String customPath = System.getProperty(PROVISIONING_TRUSTSTORE_FILE_PROPERTY);
        // Without a custom setting, the provisioning trust store falls back to the JDK's CA file
        // and its default password, not to the project's own trust store.
        String trustStorePath = customPath != null && !customPath.isEmpty() ? customPath : TRUSTSTORE_DEFAULT_PATH;

        String customPassword = System.getProperty(PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY);
        String trustStorePassword = customPassword != null && !customPassword.isEmpty() ? customPassword : TRUSTSTORE_DEFAULT_PASSOWRD;


        System.setProperty(PROVISIONING_TRUSTSTORE_FILE_PROPERTY, trustStorePath);
        System.setProperty(PROVISIONING_TRUSTSTORE_PASSWORD_PROPERTY, trustStorePassword);
    }
}
