package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

/**
 * The TLSCore class initializes a TLS connection context ({@link SSLContext}).
 */
public class TLSCore
{
    
    /**
     * The ESLLogger instance used for this class.
     */
    private static ESLLogger logger = ESLLogger.getLogger(TLSCore.class);
    
    /**
     * Our TLS context factory.
     */
    private SSLContext sslContext;
    
    /**
     * Constructor initializes the internal sslContext variable.
     * @param keyManagers contain the private keystore of this tls instance.
     * @param trustManagers contain the public keystore of this tls instance.
     * @throws NoSuchAlgorithmException on error.
     * @throws NoSuchProviderException on error.
     * @throws KeyManagementException on error.
     */
    TLSCore(KeyManager[] keyManagers,TrustManager[] trustManagers) throws
            NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException
    {
        // Asks the SunJSSE provider for TLSv1.2 by name, and throws NoSuchProviderException if
        // that provider is absent. The null SecureRandom selects the default source.
        this.sslContext= SSLContext.getInstance("TLSv1.2","SunJSSE");
        sslContext.init(keyManagers,trustManagers,null);
        logger.info("SSLContext provider: %s!", sslContext.getProvider().getName());
        // Lists every service of the provider at info level on each construction.
        for(Provider.Service s : sslContext.getProvider().getServices())
        {
            logger.info("Algo: %s, Type: %s!", s.getAlgorithm(), s.getType());
        }
    }

    /**
     * Creates a new instance of {@link SSLEngine}
     * @return a newly created {@link SSLEngine}.
     */
    public SSLEngine createNewEngine()
    {
        // No peer host or port is given, so the engine has no peer hint for session reuse.
        return this.sslContext.createSSLEngine(null, -1);
    }
}
