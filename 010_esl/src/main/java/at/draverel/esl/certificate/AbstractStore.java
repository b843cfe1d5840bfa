/*
 * Keeps a key store file whose path and password come from two named system properties. The store
 * is loaded at construction, or, when the file is absent, a fresh store is handed to a subclass
 * through createKeyStore to fill. importCertificate, generateAndStoreKeyPair and a successful
 * deleteCertificate each call save, which rewrites the whole file unless the instance is
 * read-only. Self-signed RSA certificates are built with Bouncy Castle from CertificateProperties,
 * and PEM text comes from a per-instance CertificateWriter.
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

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public abstract class AbstractStore {

    static {
        // Adds the Bouncy Castle provider to the JVM's security providers when the class is first
        // loaded, before any instance exists.
        Security.addProvider(new BouncyCastleProvider());
    }
    static ESLLogger logger = ESLLogger.getLogger(AbstractStore.class);

    /**
     * RSA modulus size in bits for every key pair made by generateAndStoreKeyPair.
     */
    private static final int KEYLENGTH = 2048;

    protected final String storeFileProperty;
    protected final String storePasswordProperty;
    /**
     * Assigned once in the constructor; all reads and edits work on this in-memory store, and only
     * save puts them on disk.
     */
    protected final KeyStore keyStore;
    protected final String hostname;
    /**
     * When true, save does nothing, so edits stay in memory only.
     */
    private final boolean readOnly;
    /**
     * Set as a side effect of loadKeyStore; save resolves the path again from the property on each
     * call.
     */
    private File keyStoreFile;
    private final CertificateWriter certificateWriter;

    public AbstractStore(String storeFileProperty, String storePasswordProperty, boolean readOnly) throws InitializationException {
        // getHostName falls back to a fixed name instead of failing, so this constructor does not
        // fail on host lookup.
        this(storeFileProperty, storePasswordProperty, getHostName(), readOnly);
    }

    public AbstractStore(String storeFileProperty, String storePasswordProperty, String hostname, boolean readOnly) throws InitializationException {
        this.storeFileProperty = storeFileProperty;
        this.storePasswordProperty = storePasswordProperty;
        this.hostname = hostname;
        this.readOnly = readOnly;
        certificateWriter = new CertificateWriter();
        try {
            keyStore = loadKeyStore(storeFileProperty, storePasswordProperty);
            // Writes a newly created store to disk right away so the file exists next time; an
            // existing store is rewritten unchanged. Skipped when read-only.
            save();

        } catch (InvalidKeyException exc) {
            // Checked failures from loading are wrapped in InitializationException, so callers
            // handle a single type.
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

    /**
     * Both system properties must be set before construction; the password serves to open an
     * existing file and to initialise a new, empty store.
     */
    private KeyStore loadKeyStore(String storeFileProperty, String storePasswordProperty) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SecurityException, SignatureException, InitializationException {
        keyStoreFile = new File(System.getProperty(storeFileProperty));
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream inputStream = null;
        try {
            // A null stream makes KeyStore.load create an empty store instead of reading a file,
            // which is what the creation branch below relies on.
            inputStream = keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null;
            keyStore.load(inputStream, System.getProperty(storePasswordProperty).toCharArray());

            if (!keyStoreFile.exists()) {
                // Returning false from the subclass aborts construction with a not-found error
                // instead of creating a file.
                boolean created = createKeyStore(keyStore);
                if (!created) {
                    throw new InitializationException("Key store %s not found", storeFileProperty);
                }

                logger.info("Store created at: " + System.getProperty(storeFileProperty));
            }

        } finally {
            StreamUtils.close(inputStream);
        }

        return keyStore;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Hook that fills a newly created, empty store. Returning false means the store must already
     * exist, and construction fails.
     */
    protected abstract boolean createKeyStore(KeyStore keyStore) throws KeyStoreException, InvalidKeyException, NoSuchAlgorithmException, SecurityException, SignatureException;

    /**
     * Synchronized so concurrent edits do not write the file at the same time. Failures are logged
     * and not rethrown.
     */
    protected synchronized void save() {
        // The null check covers calls made while the constructor is still loading, such as
        // generateAndStoreKeyPair from createKeyStore, before the field is assigned. The
        // constructor's own save then writes the result.
        if (keyStore != null && !readOnly) {
            FileOutputStream output = null;
            try {
                File storeFile = new File(System.getProperty(storeFileProperty));
                // Missing parent directories are created only for a new file. A bare file name has
                // no parent and resolves against the working directory.
                if (!storeFile.exists() && storeFile.getParentFile() != null && !storeFile.getParentFile().exists()) {
                    storeFile.getParentFile().mkdirs();
                }

                output = new FileOutputStream(storeFile);
                keyStore.store(output, System.getProperty(storePasswordProperty).toCharArray());

            } catch (Exception exc) {
                logger.error("Could not save key store: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);

            } finally {
                StreamUtils.close(output);
            }
        }
    }

    protected String writePEM(Object object) throws IOException {
        return certificateWriter.writePEM(object);
    }

    protected String writePEM(Object[] objects) throws IOException {
        return certificateWriter.writePEM(objects);
    }

    /**
     * Stores the private key under alias with the store password as its entry password, and a
     * one-element chain holding its self-signed certificate. Per KeyStore rules, an existing entry
     * with that alias is replaced.
     */
    protected void generateAndStoreKeyPair(KeyStore keyStore, String alias) throws NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, SecurityException, SignatureException {
        KeyPairGenerator keyGenenrator = KeyPairGenerator.getInstance("RSA");
        keyGenenrator.initialize(KEYLENGTH);
        KeyPair keyPair = keyGenenrator.genKeyPair();

        keyStore.setKeyEntry(alias, keyPair.getPrivate(), System.getProperty(storePasswordProperty).toCharArray(), new Certificate[] { createSelfSignedCertificate(getDefaultProperties(), keyPair) });
        save();
    }

    public CertificateProperties getDefaultProperties() {
        // Only the host name differs between instances; the other fields are fixed literals.
        return new CertificateProperties("AT", hostname, "Example Corp", "None", "Sampletown", "Samplestate", 10);
    }

    protected Certificate createSelfSignedCertificate(CertificateProperties properties, KeyPair keyPair) throws InvalidKeyException, SecurityException, SignatureException {
        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        // The serial number is the clock in milliseconds, so two certificates made in the same
        // millisecond share a serial.
        v3CertGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        v3CertGen.setIssuerDN(new X509Principal(properties.toString()));

        Calendar notBefore = Calendar.getInstance();
        // Milliseconds are cleared so both validity dates carry whole seconds; notAfter copies
        // this truncated instant.
        notBefore.set(Calendar.MILLISECOND, 0);
        Calendar notAfter = Calendar.getInstance();
        notAfter.setTime(notBefore.getTime());
        // Example: with 10 valid years, the certificate expires at the same clock time on the same
        // calendar day ten years later.
        notAfter.add(Calendar.YEAR, properties.getValidYears());
        v3CertGen.setNotBefore(notBefore.getTime());
        v3CertGen.setNotAfter(notAfter.getTime());
        // The subject equals the issuer set above, which is what isCertificateSelfSigned later
        // tests.
        v3CertGen.setSubjectDN(new X509Principal(properties.toString()));
        v3CertGen.setPublicKey(keyPair.getPublic());
        v3CertGen.setSignatureAlgorithm("SHA512WithRSAEncryption");
        // Signed with the pair's own private key, matching the issuer name.
        X509Certificate certificate = v3CertGen.generateX509Certificate(keyPair.getPrivate());
        return certificate;
    }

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
     * Per KeyStore rules, an existing certificate entry under alias is overwritten, while an alias
     * holding a key entry makes setCertificateEntry throw KeyStoreException.
     */
    public void importCertificate(String alias, Certificate certificate) throws KeyStoreException, DuplicateCertificateException {
        keyStore.setCertificateEntry(alias, certificate);
        save();
    }

    /**
     * Takes certificate entries directly and, for key entries, the first chain element, which is
     * the entry's own certificate. Entries without an X.509 certificate are left out. A
     * KeyStoreException ends the walk and returns what was gathered so far.
     */
    public Map<String, X509Certificate> getTrustedCertificates() {
        Map<String, X509Certificate> certificateEntries = new HashMap<>();
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                if (keyStore.isCertificateEntry(alias)) {
                    Object entry = keyStore.getCertificate(alias);
                    if (entry instanceof X509Certificate) {
                        certificateEntries.put(alias, (X509Certificate)entry);
                    }

                } else if (keyStore.isKeyEntry(alias)) {
                    Certificate[] entry = keyStore.getCertificateChain(alias);
                    if (entry != null && entry.length > 0 && entry[0] instanceof X509Certificate) {
                        certificateEntries.put(alias, (X509Certificate)entry[0]);
                    }
                }
            }
        } catch (KeyStoreException exc) {
             // Do nothing
        }

        return certificateEntries;
    }

    public void deleteCertificate(String alias) throws KeyStoreException {
        // Key entries with an X.509 chain are also listed, so this can remove a generated key
        // pair. An unknown alias leaves the store and file untouched.
        if (getTrustedCertificates().containsKey(alias)) {
            keyStore.deleteEntry(alias);
            save();
        }
    }

    public boolean isCertificateSelfSigned(X509Certificate certificate) {
        // Compares issuer and subject names only; the signature is not checked.
        return certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
    }

    public File getKeyStoreFile() {
        return keyStoreFile;
    }
}
