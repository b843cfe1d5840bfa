/*
 * Points the key store and provisioning store properties at a fresh, nonexistent temporary
 * directory, then builds the ESLKeyStore singleton once for all tests. One test runs the store's
 * own certificate through both trust manager modes. The other test feeds the store a certificate
 * from another key pair and expects the import to be refused.
 */
package at.draverel.esl.certificate;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The installation's own key pair, made on first use, against the trust and import rules.
 */
public class ESLKeyStoreTest {

    private static ESLKeyStore keyStore;

    @BeforeClass
    public static void createStores() throws Exception {
        // createTempFile only provides a unique name. Deleting the file leaves a path with nothing
        // behind it, so every run starts without stores.
        File directory = File.createTempFile("keystore", "");
        directory.delete();
        // All four properties are set before getInstance, which is the first use of the store in
        // this class.
        System.setProperty("javax.net.ssl.keyStore", new File(directory, "certificate.keystore").getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", "test");
        System.setProperty("com.welrilix.ssl.provisioning.keyStore", new File(directory, "provisioning.keystore").getPath());
        System.setProperty("com.welrilix.ssl.provisioning.keyStorePassword", "test");
        keyStore = ESLKeyStore.getInstance();
    }

    @Test
    public void selfSignedServerIsRefusedOnlyWhenStrict() throws Exception {
        X509Certificate[] chain = { (X509Certificate) keyStore.getCertificate() };
        // The lenient manager must return normally for the untrusted self-signed chain.
        new ESLTrustManager(false, false).checkServerTrusted(chain, "RSA");
        try {
            new ESLTrustManager(true, false).checkServerTrusted(chain, "RSA");
            throw new AssertionError("strict verification accepted an untrusted certificate");
        } catch (CertificateException exc) {
            // refused, as strict verification must
        }
    }

    @Test(expected = InvalidCertifcateKeyException.class)
    public void certificateOfAnotherKeyPairIsRefused() throws Exception {
        // The provisioning certificate comes from a different key pair, so importing it must raise
        // the exception the test expects.
        Certificate foreign = ProvisioningKeyStore.getInstance().getProvisioningCertificate();
        keyStore.importCertificates(Collections.singletonList(foreign));
    }
}
