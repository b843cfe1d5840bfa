/*
 * Extends the shared web service settings with a state for the appliance web service port and
 * folds that state into the SSL check. The first two constructors copy the HTTP flag, HTTPS flag
 * and default service state from an existing WebserviceConfiguration; the second of them sets the
 * port to ENABLED_NORMAL. The no-argument constructor enables both ports with both states
 * ENABLED_NORMAL.
 */
package at.draverel.esl.admin.platform.config;

/**
 * Platform's web service configuration.
 * Extends shared web service configuration with the appliance specific
 * web service port.
 */
public class ApplianceWebserviceConfiguration extends WebserviceConfiguration {

    private final WebserviceState webservicePort;

    public ApplianceWebserviceConfiguration(final WebserviceConfiguration webserviceConfiguration, final WebserviceState webservicePort) {
        this(webserviceConfiguration.isHttpPortEnabled(), webserviceConfiguration.isHttpsPortEnabled(), webserviceConfiguration.getDefaultServiceState(), webservicePort);
    }

    public ApplianceWebserviceConfiguration(final WebserviceConfiguration webserviceConfiguration) {
        this(webserviceConfiguration.isHttpPortEnabled(), webserviceConfiguration.isHttpsPortEnabled(), webserviceConfiguration.getDefaultServiceState(), WebserviceState.ENABLED_NORMAL);
    }

    public ApplianceWebserviceConfiguration() {
        this(true, true, WebserviceState.ENABLED_NORMAL, WebserviceState.ENABLED_NORMAL);
    }

    public ApplianceWebserviceConfiguration(boolean httpPortEnabled, final boolean httpsPortEnabled,
                                            final WebserviceState defaultServicePort,
                                            final WebserviceState webservicePort) {
        super(httpPortEnabled, httpsPortEnabled, defaultServicePort);
        this.webservicePort = webservicePort;
    }

    public boolean isWebservicePortSSL() {
        return this.webservicePort == WebserviceState.ENABLED_SSL;
    }

    /**
     * True only for ENABLED_NORMAL. A port in ENABLED_SSL reports false here and true from
     * isWebservicePortSSL.
     */
    public boolean isWebservicePortEnabled() {
        return this.webservicePort == WebserviceState.ENABLED_NORMAL;
    }

    public WebserviceState getWebservicePortState() {
        return webservicePort;
    }

    /**
     * Reports SSL when the inherited check, the appliance web service port or the default service
     * port is in SSL mode.
     */
    @Override
    public boolean isSSLEnabled() {
        return super.isSSLEnabled() || isWebservicePortSSL() || isDefaultServicePortSSL();
    }
}
