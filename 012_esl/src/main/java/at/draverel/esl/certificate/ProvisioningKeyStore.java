/*
 * Keeps one process-wide key store for provisioning, whose file and password are looked up through
 * the provisioning key store properties, and makes sure it holds a generated key pair under a
 * fixed alias. Whichever of the two initialize methods or getInstance runs first decides how that
 * single instance is built, and later calls leave it unchanged. Import and delete always throw, so
 * the generated entry cannot be replaced or removed through this class. Its certificate is read
 * back either as an object or as PEM text.
 */
package at.draverel.esl.certificate;

import at.draverel.esl.core.ESLProperties;
import at.draverel.toolkit.InitializationException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;

public class ProvisioningKeyStore extends AbstractStore {

    /**
     * Shared by all three factory methods, which are synchronized on the class, so at most one
     * instance is ever created.
     */
    private static ProvisioningKeyStore instance;

    private static final int DEFAULT_CERTIFICATE_VALIDITY = 100;

    private static final String CERTIFICATE_ALIAS = "welrilix-provisioning";


    /**
     * Has no effect once an instance exists, so the readOnly flag only counts on the first call.
     */
    public static synchronized void initialize(boolean readOnly) throws InitializationException {
        if (instance == null) {
            instance = new ProvisioningKeyStore(readOnly);
        }
    }

    public static synchronized void initialize(String hostname) throws InitializationException {
        if (instance == null) {
            instance = new ProvisioningKeyStore(hostname);
        }
    }

    /**
     * If nothing was initialized yet, this builds a writable instance without a hostname, and the
     * initialize methods then no longer change it.
     */
    public static synchronized ProvisioningKeyStore getInstance()
            throws InitializationException {
        if (instance == null) {
            instance = new ProvisioningKeyStore();
        }
        return instance;
    }


    private ProvisioningKeyStore() throws InitializationException {
        super(ESLProperties.PROVISIONING_KEYSTORE_FILE_PROPERTY, ESLProperties.PROVISIONING_KEYSTORE_PASSWORD_PROPERTY, false);
    }

    private ProvisioningKeyStore(boolean readOnly) throws InitializationException {
        super(ESLProperties.PROVISIONING_KEYSTORE_FILE_PROPERTY, ESLProperties.PROVISIONING_KEYSTORE_PASSWORD_PROPERTY, readOnly);
    }

    private ProvisioningKeyStore(String hostname) throws InitializationException {
        super(ESLProperties.PROVISIONING_KEYSTORE_FILE_PROPERTY, ESLProperties.PROVISIONING_KEYSTORE_PASSWORD_PROPERTY, hostname, false);
    }


    /**
     * An existing entry under the alias is kept rather than regenerated; the result is true only
     * when a certificate is stored under the alias afterwards.
     */
    @Override
    protected boolean createKeyStore(KeyStore keyStore) throws KeyStoreException, InvalidKeyException, NoSuchAlgorithmException, SecurityException, SignatureException {
        if (!keyStore.containsAlias(CERTIFICATE_ALIAS)) {
            generateAndStoreKeyPair(keyStore, CERTIFICATE_ALIAS);
        }
        return keyStore.getCertificate(CERTIFICATE_ALIAS) != null;
    }

    @Override
    public CertificateProperties getDefaultProperties() {
        return new CertificateProperties("AT", hostname, "Example Corp",
                "None", "Example City", "Example State", DEFAULT_CERTIFICATE_VALIDITY);
    }

    @Override
    public void importCertificate(String alias, Certificate certificate) throws KeyStoreException, DuplicateCertificateException {
        throw new KeyStoreException("Importing certificates not allowed.");
    }

    @Override
    public void deleteCertificate(String alias) throws KeyStoreException {
        throw new KeyStoreException("Deleting certificates not allowed.");
    }

    public String getProvisioningCertificatePEM() throws KeyStoreException, IOException {
        return writePEM(getProvisioningCertificate());
    }

    public Certificate getProvisioningCertificate() throws KeyStoreException {
        return keyStore.getCertificate(CERTIFICATE_ALIAS);
    }

}
