/*
 * Reads and writes provisioning settings (reload interval, API version, authorization URL, SSL and
 * hostname verification) as string keys in a PlatformStorage, and substitutes fixed defaults when
 * a value is missing. Every save goes through save, which stores the value's toString form. Every
 * load goes through load, which turns the stored text back into the requested type. String
 * settings fall back to their default when the value is null or empty; boolean settings fall back
 * only when it is null.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.toolkit.xml.SerializeException;

import joptsimple.internal.Strings;

public class ProvisioningConfigurationStorage {

    private static final String PROVISIONING_RELOAD_INTERVAL = "provisioning.config.interval";
    private static final String PROVISIONING_API_VERSION = "provisioning.config.version";
    private static final String PROVISIONING_AUTHORIZATION_URL = "provisioning.config.auth.url";
    private static final String PROVISIONING_SSL_VERIFICATION = "provisioning.config.ssl.verification";
    private static final String PROVISIONING_SSL_HOSTNAME_VERIFICATION = "provisioning.config.ssl.hostname.verification";

    /**
     * Held as text because the interval is both stored and returned as a String, here "30".
     */
    private static final String DEFAULT_RELOAD_INTERVAL = String.valueOf(30);
    private static final String DEFAULT_API_VERSION = "1";
    private static final String DEFAULT_AUTHORIZATION_URL = "https://provisioning-auth.example";
    private static final boolean DEFAULT_SSL_VERIFICATION = true;
    private static final boolean DEFAULT_SSL_HOSTNAME_VERIFICATION = true;

    private final PlatformStorage storage;

    public ProvisioningConfigurationStorage(PlatformStorage storage) {
        super();

        this.storage = storage;
    }

    public String loadReloadInterval() throws SerializeException {
        String reloadInterval = load(PROVISIONING_RELOAD_INTERVAL, String.class);
        // A missing key and an empty stored string both yield "30", so saving "" behaves like
        // restoring the default.
        return Strings.isNullOrEmpty(reloadInterval) ? DEFAULT_RELOAD_INTERVAL : reloadInterval;
    }

    public void saveReloadInterval(String reloadInterval) throws SerializeException {
        save(PROVISIONING_RELOAD_INTERVAL, reloadInterval);
    }

    public String loadAPIVersion() throws SerializeException {
        String apiVersion = load(PROVISIONING_API_VERSION, String.class);
        return Strings.isNullOrEmpty(apiVersion) ? DEFAULT_API_VERSION : apiVersion;
    }

    public void saveAPIVersion(String apiVersion) throws SerializeException {
        save(PROVISIONING_API_VERSION, apiVersion);
    }

    public String loadAuthorizationURL() throws SerializeException {
        String authUrl = load(PROVISIONING_AUTHORIZATION_URL, String.class);
        return Strings.isNullOrEmpty(authUrl) ? DEFAULT_AUTHORIZATION_URL : authUrl;
    }

    public void saveAuthorizationURL(String authorizationUrl) throws SerializeException {
        save(PROVISIONING_AUTHORIZATION_URL, authorizationUrl);
    }

    public boolean loadSSLVerification() throws SerializeException {
        Boolean sslVerfiy = load(PROVISIONING_SSL_VERIFICATION, Boolean.class);
        // A missing key gives null and therefore true. Any stored text other than "true", ignoring
        // case, parses to false, so "yes" gives false.
        return sslVerfiy == null ? DEFAULT_SSL_VERIFICATION : sslVerfiy;
    }

    public void saveSSLVerification(Boolean sslVerification) throws SerializeException {
        save(PROVISIONING_SSL_VERIFICATION, sslVerification);
    }

    public Boolean loadSSLHostnameVerification() throws SerializeException {
        Boolean hostnameVerify = load(PROVISIONING_SSL_HOSTNAME_VERIFICATION, Boolean.class);
        return hostnameVerify == null ? DEFAULT_SSL_HOSTNAME_VERIFICATION : hostnameVerify;
    }

    public void saveSSLHostnameVerification(Boolean sslHostnameVerification) throws SerializeException {
        save(PROVISIONING_SSL_HOSTNAME_VERIFICATION, sslHostnameVerification);
    }

    protected void save(String key, Object value) throws SerializeException {
        // Null is forwarded as null rather than the string "null", so load later sees it as
        // missing and the default applies. Boolean.TRUE is stored as "true".
        this.storage.storeKey(key, value != null ? value.toString() : null);
    }

    @SuppressWarnings("unchecked")
    protected <T> T load(String key, Class<T> type) throws SerializeException {
        String value = this.storage.queryKey(key);

        if (value == null) {
            return null;
        }

        try {

            if (type == String.class) {
                // type.cast is needed because T is known only through the Class token; for String
                // it returns the stored text unchanged.
                return type.cast(value);
            } else if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(value));
            } else if (type == Integer.class) {
                return type.cast(Integer.parseInt(value));
            }

        } catch (Exception exc) {
            throw new SerializeException(exc, "Failed to parse storage key %s", key);
        }

        throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
    }

}
