/*
 * Loads or creates a Java key store whose path and password come from system properties, and
 * writes it back to disk after each change. The constructor loads the store and lets the subclass
 * fill a new one through createKeyStore. It then saves the store unless it is read-only. Callers
 * import, list and delete certificates, and each change calls save, which rewrites the whole file.
 * Only the property names are kept, so each load and save reads the current property values.
 */
package at.draverel.esl.certificate;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public abstract class AbstractStore {

    static ESLLogger logger = ESLLogger.getLogger(AbstractStore.class);

    static {
        // Registers the Bouncy Castle provider once when the class loads, before any store builds
        // or signs certificates.
        Security.addProvider(new BouncyCastleProvider());
    }

    private static final int KEYLENGTH = 2048;

    /**
     * Name of the system property holding the store path, not the path itself.
     */
    protected final String storeFileProperty;
    /**
     * Name of the system property holding the password, used both for the store and for private
     * key entries.
     */
    protected final String storePasswordProperty;
    protected final KeyStore keyStore;
    protected final String hostname;

    /**
     * When true, save writes nothing, so changes stay in memory only.
     */
    private final boolean readOnly;

    private File keyStoreFile;

    public AbstractStore(String storeFileProperty, String storePasswordProperty, boolean readOnly) throws InitializationException {
        this(storeFileProperty, storePasswordProperty, getHostName(), readOnly);
    }

    public AbstractStore(String storeFileProperty, String storePasswordProperty, String hostname,
                         boolean readOnly) throws InitializationException {

        this.storeFileProperty = storeFileProperty;
        this.storePasswordProperty = storePasswordProperty;
        this.hostname = hostname;
        this.readOnly = readOnly;
        try {
            keyStore = loadKeyStore(storeFileProperty, storePasswordProperty);
            // keyStore is assigned only after loadKeyStore returns, so save calls made from
            // createKeyStore see a null store and write nothing. This save is what persists a
            // newly created store, and it also rewrites an existing one unless the store is
            // read-only.
            save();
        } catch (InvalidKeyException exc) {
            throw new InitializationException(exc);
        } catch (KeyStoreException exc) {
            throw new InitializationException(exc);
        } catch (NoSuchAlgorithmException exc) {
            throw new InitializationException(exc);
        } catch (CertificateException exc) {
            throw new InitializationException(exc);
        } catch (SecurityException exc) {
            throw new InitializationException(exc);
        } catch (SignatureException exc) {
            throw new InitializationException(exc);
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }
    }

    private KeyStore loadKeyStore(String storeFileProperty, String storePasswordProperty) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException, InvalidKeyException, SecurityException, SignatureException, InitializationException {
        keyStoreFile = new File(System.getProperty(storeFileProperty));

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        FileInputStream inputStream = null;
        try {

            if (keyStoreFile.getParentFile() != null && !keyStoreFile.getParentFile().exists()) {
                keyStoreFile.getParentFile().mkdirs();
            }
            // A null stream makes load start an empty store instead of reading one.
            inputStream = keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null;
            try {
                keyStore.load(inputStream, System.getProperty(storePasswordProperty).toCharArray());
            } catch (IOException exc) {
                FileUtils.deleteQuietly(keyStoreFile);
                keyStore.load(null, System.getProperty(storePasswordProperty).toCharArray());
            }

            // Reached for a file that never existed or was just deleted. createKeyStore must fill
            // the store and return true, otherwise construction fails.
            if (!keyStoreFile.exists()) {
                boolean created = createKeyStore(keyStore);
                if (created) {
                    logger.info("Store created at: " + System.getProperty(storeFileProperty));
                } else {
                    throw new InitializationException("Key store %s not found", storeFileProperty);
                }
            }
        } finally {
            StreamUtils.close(inputStream);
        }

        return keyStore;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    protected abstract boolean createKeyStore(KeyStore keyStore) throws KeyStoreException,  InvalidKeyException, NoSuchAlgorithmException,
            SecurityException, SignatureException;

    /**
     * Synchronized so two saves never write the file at the same time. Failures are logged rather
     * than thrown, so callers cannot tell whether the file was updated.
     */
    protected synchronized void save() {
        if (keyStore != null && !readOnly) {
            FileOutputStream output = null;
            try {
                File storeFile = new File(System.getProperty(storeFileProperty));
                if (!storeFile.exists() && storeFile.getParentFile() != null && !storeFile.getParentFile().exists()) {
                    storeFile.getParentFile().mkdirs();
                }
                output = new FileOutputStream(storeFile);
                keyStore.store(output, System.getProperty(storePasswordProperty).toCharArray());
            } catch (Exception exc) {
                logger.warn("Could not save key store: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            } finally {
                StreamUtils.close(output);
            }
        }
    }

    /**
     * Returns the PEM text of a certificate, key or other object PEMWriter accepts, and writes
     * nothing to disk.
     */
    protected String writePEM(Object object) throws IOException {
        PEMWriter writer = null;
        try {
            StringWriter stringWriter = new StringWriter();
            writer = new PEMWriter(stringWriter);
            writer.writeObject(object);
            writer.flush();
            return stringWriter.toString();
        } finally {
            StreamUtils.close(writer);
        }
    }

    /**
     * Stores the private key under the alias, protected by the store password, with a one-element
     * chain holding a self-signed certificate built from getDefaultProperties. An existing entry
     * with this alias is replaced.
     */
    protected void generateAndStoreKeyPair(KeyStore keyStore, String alias) throws NoSuchAlgorithmException, KeyStoreException,
            InvalidKeyException, SecurityException, SignatureException {
        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
        keyGenerator.initialize(KEYLENGTH);

        KeyPair keyPair = keyGenerator.genKeyPair();

        keyStore.setKeyEntry(alias, keyPair.getPrivate(), System.getProperty(storePasswordProperty).toCharArray(),
                new Certificate[]{createSelfSignedCertificate(getDefaultProperties(), keyPair)});
        save();
    }

    /**
     * The common name is the host name given at construction, the other fields are fixed, and the
     * validity is ten years.
     */
    public CertificateProperties getDefaultProperties() {
        return new CertificateProperties("AT", hostname, "Example Organization", "None", "Exampleville", "Example State", 10);
    }

    @SuppressWarnings("deprecation")
    protected Certificate createSelfSignedCertificate(CertificateProperties properties, KeyPair keyPair) throws InvalidKeyException,
            SecurityException,
            SignatureException {
        // Issuer and subject are the same name, built from properties.toString(), so
        // isCertificateSelfSigned reports true for the result.
        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();

        v3CertGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        v3CertGen.setIssuerDN(new X509Principal(properties.toString()));

        Calendar notBefore = Calendar.getInstance();
        // Example: created at 10:15:30.456 with ten valid years, notBefore is 10:15:30.000 that
        // day and notAfter is the same moment ten years later.
        notBefore.set(Calendar.MILLISECOND, 0);
        Calendar notAfter = Calendar.getInstance();
        notAfter.setTime(notBefore.getTime());
        notAfter.add(Calendar.YEAR, properties.getValidYears());

        v3CertGen.setNotBefore(notBefore.getTime());
        v3CertGen.setNotAfter(notAfter.getTime());
        v3CertGen.setSubjectDN(new X509Principal(properties.toString()));

        v3CertGen.setPublicKey(keyPair.getPublic());
        v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

        X509Certificate certificate = v3CertGen.generateX509Certificate(keyPair.getPrivate());

        return certificate;
    }

    /**
     * Falls back to "localhost" when the host name cannot be resolved, so construction still
     * succeeds.
     */
    protected static String getHostName() {
        try {
            return new EnvironmentProperties(true).getHostName();
        } catch (InitializationException exc) {
            logger.warn("Could not resolve hostname: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return "localhost";
        }
    }

    /**
     * setCertificateEntry overwrites a trusted certificate already stored under the same alias,
     * and throws KeyStoreException if the alias holds a key entry.
     */
    public void importCertificate(String alias, Certificate certificate) throws KeyStoreException, DuplicateCertificateException {
        keyStore.setCertificateEntry(alias, certificate);
        save();
    }

    /**
     * Key entries are included too, mapped to the first certificate of their chain, and entries
     * whose certificate is not X.509 are skipped. A KeyStoreException stops the scan and returns
     * what was collected so far.
     */
    public Map<String, X509Certificate> getTrustedCertificates() {
        Map<String, X509Certificate> certificateEntries = new HashMap<String, X509Certificate>();
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                if (keyStore.isCertificateEntry(alias)) {
                    Object entry = keyStore.getCertificate(alias);
                    if (entry instanceof X509Certificate) {
                        certificateEntries.put(alias, (X509Certificate) entry);
                    }
                } else if (keyStore.isKeyEntry(alias)) {
                    Certificate[] entry = keyStore.getCertificateChain(alias);
                    if (entry != null && entry.length > 0 && entry[0] instanceof X509Certificate) {
                        certificateEntries.put(alias, (X509Certificate) entry[0]);
                    }
                }
            }
        } catch (KeyStoreException exc) {
            // Ignore
        }

        return certificateEntries;
    }

    /**
     * Only aliases that getTrustedCertificates reports are removed, so an unknown alias is ignored
     * and the file is not rewritten.
     */
    public void deleteCertificate(String alias) throws KeyStoreException {
        if (getTrustedCertificates().containsKey(alias)) {
            keyStore.deleteEntry(alias);
            save();
        }
    }

    /**
     * Compares issuer and subject names only; the signature is not checked.
     */
    public boolean isCertificateSelfSigned(X509Certificate certificate) {
        return certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
    }

    public File getKeyStoreFile() {
        return keyStoreFile;
    }
}
