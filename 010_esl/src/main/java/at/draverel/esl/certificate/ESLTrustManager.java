/*
 * Wraps the platform's default X509 trust manager and passes every check to it, adding only the
 * two switches given at construction. The constructor builds that delegate once through a
 * TrustManagerFactory and keeps it for the object's lifetime. Client checks are skipped or passed
 * on unchanged. A failed server check is either rethrown or turned into a warning. The accepted
 * issuers always come straight from the delegate.
 */
package at.draverel.esl.certificate;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks peer certificates against the trust store of the javax.net.ssl.trustStore properties
 * (the JRE's when they are unset). With strict verification a server certificate that fails the
 * check is refused, otherwise it is only logged. Client certificates are checked only when
 * verifyClientCertificates is set.
 */
public class ESLTrustManager implements X509TrustManager {

    static ESLLogger logger = ESLLogger.getLogger(ESLTrustManager.class);

    private final boolean strictVerification;
    private final boolean verifyClientCertificates;
    private final X509TrustManager trustManager;

    public ESLTrustManager(boolean strictVerification, boolean verifyClientCertificates) throws InitializationException {
        this.strictVerification = strictVerification;
        this.verifyClientCertificates = verifyClientCertificates;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the init(KeyStore) overload. A null store makes the factory fall
            // back to its default trust store.
            factory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            // The loop does not stop at the first match, so if the factory returned several X509
            // managers, the last one is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) manager;
                }
            }
            if (x509TrustManager == null) {
                throw new InitializationException("No X509 trust manager available");
            }
            this.trustManager = x509TrustManager;
        } catch (InitializationException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // When this is false, any client chain passes without a check and nothing is logged.
        if (verifyClientCertificates) {
            trustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            trustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException exc) {
            // In lenient mode the exception is swallowed, so the handshake goes on with the
            // untrusted certificate and only the warning remains.
            if (strictVerification) {
                throw exc;
            }
            logger.warn("Accepting untrusted server certificate (%s)", exc.getMessage());
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // These are the delegate's issuers, even when client checks are switched off.
        return trustManager.getAcceptedIssuers();
    }
}
