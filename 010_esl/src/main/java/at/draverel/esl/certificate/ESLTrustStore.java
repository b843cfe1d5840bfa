package at.draverel.esl.certificate;

import at.draverel.esl.core.ESLProperties;
import at.draverel.toolkit.InitializationException;

import java.security.KeyStore;

/**
 * Singleton store of the certificates this installation trusts. The store file and its password
 * are the javax.net.ssl.trustStore properties (ESLProperties.setTrustStore fills in the defaults).
 * A new store starts empty. The JRE's own trust store is read, never written.
 */
public class ESLTrustStore extends AbstractStore {

    private static ESLTrustStore instance;

    public static synchronized ESLTrustStore getInstance() throws InitializationException {
        if (instance == null) {
            ESLProperties.setTrustStore(false);
            instance = new ESLTrustStore(ESLProperties.TRUSTSTORE_DEFAULT_PATH.equals(System.getProperty(ESLProperties.TRUSTSTORE_FILE_PROPERTY)));
        }
        return instance;
    }

    private ESLTrustStore(boolean readOnly) throws InitializationException {
        super(ESLProperties.TRUSTSTORE_FILE_PROPERTY, ESLProperties.TRUSTSTORE_PASSWORD_PROPERTY, readOnly);
    }

    @Override
    protected boolean createKeyStore(KeyStore keyStore) {
        return true;
    }
}
