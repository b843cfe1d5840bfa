/*
 * Immutable holder for the settings that HttpServiceClient reads when it is built: extra request
 * parameters, a trust manager, client key managers and a hostname-verification flag. Instances
 * come only from the static factories, because the constructor is private. The client builds a TLS
 * context from the trust manager, adding the key managers only when both are non-null, and falls
 * back to the JVM default context when no trust manager is set.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.InitializationException;

import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509TrustManager;

public class HttpServiceClientConfiguration {

    private final Map<String, Object> httpClientParams;
    private final X509TrustManager trustManager;
    private final boolean hostnameVerification;
    private final KeyManager[] keyManager;

    /**
     * Default setup: no extra request parameters, hostname verification on, and the trust manager
     * from the two-argument factory.
     */
    public final static HttpServiceClientConfiguration createDefaultConfiguration() throws InitializationException {
        return HttpServiceClientConfiguration.createConfiguration(null, true);
    }

    public final static HttpServiceClientConfiguration createConfiguration(Map<String, Object> httpClientParams,
            boolean hostnameVerification) throws InitializationException {
        // Uses a new CustomTrustManager and no key managers, so the client does not present a
        // certificate; the declared InitializationException can only come from creating that trust
        // manager.
        return HttpServiceClientConfiguration.createConfiguration(httpClientParams, new CustomTrustManager(), null, hostnameVerification);
    }

    public final static HttpServiceClientConfiguration createConfiguration(Map<String, Object> httpClientParams,
            X509TrustManager trustManager,
            KeyManager[] keyManager,
            boolean hostnameVerification) {
        return new HttpServiceClientConfiguration(httpClientParams, trustManager, keyManager, hostnameVerification);
    }

    private HttpServiceClientConfiguration(Map<String, Object> httpClientParams, X509TrustManager trustManager, KeyManager[] keyManager, boolean hostnameVerification) {
        this.httpClientParams = httpClientParams;
        this.trustManager = trustManager;
        this.keyManager = keyManager;
        this.hostnameVerification = hostnameVerification;
    }

    public Map<String, Object> getHttpClientParams() {
        return httpClientParams;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public boolean isHostnameVerfication() {
        return hostnameVerification;
    }

    public KeyManager[] getKeyManagers() {
        return keyManager;
    }
}
