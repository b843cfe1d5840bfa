/*
 * Wraps the JVM's default X509 trust manager, which comes from the SunX509 factory of the SunJSSE
 * provider and the default trust store, and forwards every check to it. A rejected server
 * certificate is logged with its message and rethrown unchanged, so all trust decisions remain
 * those of the default manager.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager delegating to the default X509 trust manager; untrusted server certificates are logged.
 */
class CustomTrustManager implements X509TrustManager {
    static ESLLogger logger = ESLLogger.getLogger(CustomTrustManager.class);

    private X509TrustManager defaultTrustManager;

    public CustomTrustManager() throws InitializationException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");

            // A null KeyStore makes the factory fall back to the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);

            TrustManager tms[] = trustManagerFactory.getTrustManagers();

            // The first X509TrustManager found is kept; if none is found, the constructor throws
            // an InitializationException.
            for (int index = 0; index < tms.length; index++) {
                if (tms[index] instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tms[index];
                    return;
                }
            }
        } catch (Exception exc) {
            // An unknown algorithm or provider, or a failed init, is wrapped as an
            // InitializationException.
            throw new InitializationException(exc);
        }

        throw new InitializationException("Couldn't load default trust manager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException exc) {
            logger.warn("Certificate not trusted (%s)", exc.getMessage());
            throw exc;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
