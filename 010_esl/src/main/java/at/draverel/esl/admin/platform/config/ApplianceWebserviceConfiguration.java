/*
 * Extends the generic webservice settings with the state of one more webservice port and a list of
 * disabled interface names. Several constructors copy the HTTP, HTTPS and default-service state
 * from an existing configuration or use defaults, and they all delegate to the full constructor.
 * The list is stored as given, and readers only get an unmodifiable view of it.
 */
package at.draverel.esl.admin.platform.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to keep configuration settings for the API webservice settings of the appliance.
 *
 */
public class ApplianceWebserviceConfiguration extends WebserviceConfiguration {

    private final WebserviceState webservicePort;

    /**
     * A list of disabled interfaces.
     */
    private final List<String> disabledInterfaces;

    /**
     * Copies the port flags and the default-service state from the given configuration but takes
     * the extra port state and the interface list from the caller.
     */
    public ApplianceWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration,
        WebserviceState webservicePort, List<String> disabledInterfaces) {
        this(webserviceConfiguration.isHttpPortEnabled(), webserviceConfiguration.isHttpsPortEnabled(),
            webserviceConfiguration.getDefaultServiceState(), webservicePort, disabledInterfaces);
    }

    /**
     * Reuse old webservice port configuration but set new field to normal "enabled" status.
     */
    public ApplianceWebserviceConfiguration(WebserviceConfiguration webserviceConfiguration) {
        // Gives a fresh mutable empty list, so no two instances share the same list.
        this(webserviceConfiguration.isHttpPortEnabled(), webserviceConfiguration.isHttpsPortEnabled(),
            webserviceConfiguration.getDefaultServiceState(), WebserviceState.ENABLED_NORMAL, new ArrayList<String>());
    }

    /**
     * The constructor with default parameters.
     */
    public ApplianceWebserviceConfiguration() {
        // Defaults: HTTP and HTTPS on, and both the default-service port and the webservice port
        // in plain (non-SSL) enabled mode.
        this(true, true, WebserviceState.ENABLED_NORMAL, WebserviceState.ENABLED_NORMAL, new ArrayList<String>());
    }

    public ApplianceWebserviceConfiguration(boolean httpPortEnabled,
        boolean httpsPortEnabled, WebserviceState defaultServicePort,
        WebserviceState webservicePort, List<String> disabledInterfaces) {
        super(httpPortEnabled, httpsPortEnabled, defaultServicePort);

        this.webservicePort = webservicePort;
        this.disabledInterfaces = disabledInterfaces;
    }

    public boolean isWebservicePortSSL() {
        return webservicePort == WebserviceState.ENABLED_SSL;
    }

    public boolean isWebservicePortEnabled() {
        // True only for ENABLED_NORMAL, so a port in ENABLED_SSL state reports false here and true
        // in isWebservicePortSSL.
        return webservicePort == WebserviceState.ENABLED_NORMAL;
    }

    public WebserviceState getWebservicePortState() {
        return webservicePort;
    }

    public List<String> getDisabledInterfaces() {
        // A null list is treated as empty, so callers never get null. The view reflects later
        // changes to the stored list.
        return Collections.unmodifiableList(disabledInterfaces == null ? new ArrayList<String>() : disabledInterfaces);
    }

    public boolean hasDisabledInterfaces() {
        return disabledInterfaces != null && disabledInterfaces.size() > 0;
    }

    @Override
    public boolean isSSLEnabled() {
        // SSL counts as enabled if the superclass says so or if either port is in SSL state.
        return super.isSSLEnabled() || isWebservicePortSSL() || isDefaultServicePortSSL();
    }
}
