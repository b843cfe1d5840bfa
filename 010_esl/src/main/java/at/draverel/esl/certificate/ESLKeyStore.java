package at.draverel.esl.certificate;

import at.draverel.esl.core.ESLProperties;
import at.draverel.toolkit.InitializationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;

/**
 * Singleton store of the key pair this installation uses for SSL/TLS. The store file and its
 * password are the javax.net.ssl.keyStore properties (ESLProperties.setKeyStore fills in the
 * defaults). The pair lives under CERTIFICATE_ALIAS with the store password as its key password;
 * it is generated, with a self-signed certificate, when the store does not hold it yet.
 */
public class ESLKeyStore extends AbstractStore {

    private static ESLKeyStore instance;

    private static final String CERTIFICATE_ALIAS = "esl";

    private static final String SIGNATURE_ALGORITHM = "SHA512WithRSAEncryption";

    public static synchronized ESLKeyStore getInstance() throws InitializationException {
        if (instance == null) {
            ESLProperties.setKeyStore();
            instance = new ESLKeyStore();
        }
        return instance;
    }

    private ESLKeyStore() throws InitializationException {
        super(ESLProperties.KEYSTORE_PROPERTY, ESLProperties.KEYSTORE_PASSWORD_PROPERTY, false);
    }

    /**
     * Runs inside the base constructor, so it may use no instance field of this class.
     */
    @Override
    protected boolean createKeyStore(KeyStore keyStore) throws KeyStoreException, InvalidKeyException, NoSuchAlgorithmException, SecurityException, SignatureException {
        if (!keyStore.containsAlias(CERTIFICATE_ALIAS)) {
            generateAndStoreKeyPair(keyStore, CERTIFICATE_ALIAS);
        }
        return keyStore.getCertificate(CERTIFICATE_ALIAS) != null;
    }

    public Certificate getCertificate() throws KeyStoreException {
        return keyStore.getCertificate(CERTIFICATE_ALIAS);
    }

    public String getCertificatePEM() throws KeyStoreException, IOException {
        return writePEM(getCertificate());
    }

    public byte[] getCertificateDER() throws KeyStoreException, CertificateException {
        return getCertificate().getEncoded();
    }

    private PrivateKey getPrivateKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return (PrivateKey) keyStore.getKey(CERTIFICATE_ALIAS, getPassword());
    }

    public String getPrivateKeyPEM() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, IOException {
        return writePEM(getPrivateKey());
    }

    public String getPublicKeyPEM() throws KeyStoreException, IOException {
        return writePEM(getCertificate().getPublicKey());
    }

    public String getCertificationRequestPEM() throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, KeyStoreException, IOException {
        return getCertificationRequestPEM(getDefaultProperties());
    }

    public String getCertificationRequestPEM(CertificateProperties properties) throws InvalidKeyException, UnrecoverableKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, KeyStoreException, IOException {
        return writePEM(createCertificationRequest(properties));
    }

    public byte[] getCertificationRequestDER(CertificateProperties properties) throws InvalidKeyException, UnrecoverableKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, KeyStoreException {
        return createCertificationRequest(properties).getEncoded();
    }

    /**
     * The request is for the stored key pair, so a certificate issued for it can be imported with
     * importCertificates.
     */
    private PKCS10CertificationRequest createCertificationRequest(CertificateProperties properties) throws InvalidKeyException,
            UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, KeyStoreException {
        return new PKCS10CertificationRequest(SIGNATURE_ALGORITHM, new X509Principal(properties.toString()),
                getCertificate().getPublicKey(), null, getPrivateKey());
    }

    /**
     * Replaces the certificate of the stored key pair by a new self-signed one made from the
     * given properties. The key pair itself stays.
     */
    public void createAndStoreSelfSignedCertificate(CertificateProperties properties) throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, InvalidKeyException, SecurityException, SignatureException {
        PrivateKey privateKey = getPrivateKey();
        KeyPair keyPair = new KeyPair(getCertificate().getPublicKey(), privateKey);
        keyStore.setKeyEntry(CERTIFICATE_ALIAS, privateKey, getPassword(),
                new Certificate[] { createSelfSignedCertificate(properties, keyPair) });
        save();
    }

    /**
     * Takes a certificate issued for the stored key pair, with the rest of its chain in any
     * order, as the new chain of the key pair. Throws InvalidCertifcateKeyException when no
     * certificate holds the stored public key.
     */
    public void importCertificates(List<Certificate> certificates) throws InvalidCertifcateKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        Certificate ownCertificate = null;
        for (Certificate certificate : certificates) {
            if (certificate.getPublicKey().equals(getCertificate().getPublicKey())) {
                ownCertificate = certificate;
            }
        }
        if (ownCertificate == null) {
            throw new InvalidCertifcateKeyException("No certificate matches the key pair of %s", getKeyStoreFile());
        }
        List<Certificate> chain = new ArrayList<Certificate>(certificates);
        chain.remove(ownCertificate);
        chain.add(0, ownCertificate);
        keyStore.setKeyEntry(CERTIFICATE_ALIAS, getPrivateKey(), getPassword(), chain.toArray(new Certificate[chain.size()]));
        save();
    }

    /**
     * Reads the certificates of all files as one list for importCertificates and returns their
     * number.
     */
    public int importCertificates(File ... files) throws IOException, InvalidCertifcateKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        CertificateParser parser = new CertificateParser();
        List<Certificate> certificates = new ArrayList<Certificate>();
        for (File file : files) {
            InputStream inputStream = new FileInputStream(file);
            try {
                certificates.addAll(parser.parseCertificates(CertificateParser.CertificateType.PEM, inputStream));
            } catch (CertificateException exc) {
                throw new IOException(exc);
            } finally {
                inputStream.close();
            }
        }
        importCertificates(certificates);
        return certificates.size();
    }

    /**
     * Takes the first key entry of a PKCS#12 container, with its chain, as the stored key pair.
     */
    public void importCertificateContainer(InputStream inputStream, String password) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException, UnrecoverableKeyException {
        KeyStore container = KeyStore.getInstance("PKCS12");
        container.load(inputStream, password.toCharArray());
        for (String alias : Collections.list(container.aliases())) {
            if (container.isKeyEntry(alias)) {
                Key key = container.getKey(alias, password.toCharArray());
                keyStore.setKeyEntry(CERTIFICATE_ALIAS, key, getPassword(), container.getCertificateChain(alias));
                save();
                return;
            }
        }
        throw new KeyStoreException("Container holds no key");
    }

    private char[] getPassword() {
        return System.getProperty(storePasswordProperty).toCharArray();
    }
}
