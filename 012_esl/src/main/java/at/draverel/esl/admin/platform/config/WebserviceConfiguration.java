package at.draverel.esl.admin.platform.config;

/**
 * Represents the webservice configuration for a gateway/access point.
 *
 */
public class WebserviceConfiguration
{
    /**
     * The three states exclude each other. A plain default port and an SSL default port can never
     * both be on.
     */
    public enum WebserviceState
    {
        /**
         * Enables default AccessPoint services on normal port.
         */
        ENABLED_NORMAL,
        
        /**
         * Completely disables the AccessPoint services on the default port.
         */
        DISABLED,
        
        /**
         * Enables default AccessPoint services on SSL secured port.
         */
        ENABLED_SSL
    }
    /**
     * Whether to enable HTTP port.
     */
    private final boolean httpPortEnabled;

    /**
     * Whether to enable HTTPS port.
     */
    private final boolean httpsPortEnabled;

    /**
     * The state the default service shall be.
     */
    private final WebserviceState defaultService;

    /**
     * Constructs a new instance of {@link WebserviceConfiguration} with the default settings.
     */
    public WebserviceConfiguration()
    {
        // Defaults: HTTP and HTTPS ports on, and the default service on its plain port.
        this( true, true, WebserviceState.ENABLED_NORMAL );
    }

    /**
     * Constructs a new instance of {@link WebserviceConfiguration}.
     *
     * @param httpPortEnabled  the HTTP port setting
     * @param httpsPortEnabled the HTTPS port setting
     * @param defaultService   the state of the default service.
     *
     */
    public WebserviceConfiguration( final boolean httpPortEnabled, final boolean httpsPortEnabled, final WebserviceState defaultService )
    {
        this.httpPortEnabled = httpPortEnabled;
        this.httpsPortEnabled = httpsPortEnabled;
        // A null state makes every state check below return false.
        this.defaultService = defaultService;
    }

    /**
     * Gets whether to enable http port or not.
     *
     * @return whether to enable http port or not.
     */
    public boolean isHttpPortEnabled()
    {
        return httpPortEnabled;
    }

    /**
     * Gets whether to enable https port or not.
     *
     * @return whether to enable https port or not.
     */
    public boolean isHttpsPortEnabled()
    {
        return httpsPortEnabled;
    }

    /**
     * Gets whether the default service port is enabled or not.
     *
     * @return whether the default service port is enabled or not.
     */
    public boolean isDefaultServicePortEnabled()
    {
        // True only for ENABLED_NORMAL; ENABLED_SSL returns false here even though the service
        // runs.
        return defaultService == WebserviceState.ENABLED_NORMAL;
    }

    /**
     * Gets whether the default service port shall be SSL encrypted or not.
     *
     * @return whether the default service port shall be SSL encrypted or not.
     */
    public boolean isDefaultServicePortSSL()
    {
        return defaultService == WebserviceState.ENABLED_SSL;
    }

    /**
     * Returns true if SSL is activated in the webservice configuration.
     * @return true if SSL is enabled.
     */
    public boolean isSSLEnabled() {
        // The HTTP port setting plays no part here. Only the HTTPS port or an SSL default service
        // counts.
        return isHttpsPortEnabled() || isDefaultServicePortSSL();
    }

    public WebserviceState getDefaultServiceState()
    {
        return defaultService;
    }

}
