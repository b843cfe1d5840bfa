package at.draverel.esl.admin.platform.config;

import at.draverel.esl.core.ESLProperties;

/**
 * Represents the truststore configuration for the gateway/access point.
 *
 */
public class TrustStoreConfiguration {

    /**
     * The default truststore setting. By default the default truststore will be used.
     */
    private static final boolean DEFAULT_USE_DEFAULT_TRUST_STORE = true;

    /**
     * Whether to use the default truststore of the AccessPoint.
     */
    private final boolean useDefaultTrustStore;

    /**
     * Constructs a new instance of {@link TrustStoreConfiguration} with the default settings.
     */
    public TrustStoreConfiguration() {
        // Defaults to true, i.e. the access point's default truststore.
        this(DEFAULT_USE_DEFAULT_TRUST_STORE);
    }

    /**
     * Constructs a new instance of {@link TrustStoreConfiguration}.
     *
     * @param useDefaultTrustStore the useDefaultTrustStore setting
     */
    public TrustStoreConfiguration(final boolean useDefaultTrustStore) {
        this.useDefaultTrustStore = useDefaultTrustStore;
    }

    /**
     * Gets whether we should use the default truststore or not.
     *
     * @return whether we should use the default truststore or not.
     */
    public boolean isUseDefaultTrustStore() {
        return useDefaultTrustStore;
    }

    /**
     * Applies whether the default truststore should be used.
     *
     */
    public void apply() {
        // Writes the flag into static ESLProperties state instead of this instance. Each call
        // overwrites whatever was set before.
        ESLProperties.setTrustStore(useDefaultTrustStore);
    }
}
