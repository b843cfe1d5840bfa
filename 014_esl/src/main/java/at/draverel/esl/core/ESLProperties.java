/*
 * Sets the javax.net.ssl key store path and password system properties, so SSL code using the JVM
 * defaults finds the key store at config/certificate.keystore, relative to the working directory.
 */
package at.draverel.esl.core;

/**
 * Convenience class to set global properties
 */
public class ESLProperties {

	private static final String KEYSTORE_PATH = "config/certificate.keystore";
	private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

	public static void setKeyStore() {
        System.setProperty("javax.net.ssl.keyStore", KEYSTORE_PATH);
        System.setProperty("javax.net.ssl.keyStorePassword", KEYSTORE_PASSWORD);
    }

}
