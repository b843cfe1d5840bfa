/*
 * Client-side VPN settings built on VPNConfiguration, with a fixed "client" connection type and a
 * set of defaults: disabled, a tun device over udp to localhost port 1194, key files under one
 * keys directory, log level 3 and no extra options. The no-argument constructor builds exactly
 * that default instance, while the full constructor takes explicit values and checksums.
 * isDefaultConfiguration compares every field except the three checksums against those defaults,
 * so callers can tell an untouched configuration from one that was set up.
 */
package at.draverel.esl.admin.platform.config.vpn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ClientVPNConfiguration extends VPNConfiguration {
    
    protected static final String DEFAULT_DEVICE = "tun";
    protected static final String DEFAULT_PROTOCOL = "udp";
    protected static final String DEFAULT_ADDRESS = "localhost";
    protected static final String DEFAULT_PORT = "1194";
    /**
     * The trailing slash lets the three file constants below be joined by plain concatenation,
     * e.g. DEFAULT_KEYS + "ca.crt" gives "/esl/data/openvpn/keys/ca.crt".
     */
    protected static final String DEFAULT_KEYS = "/esl/data/openvpn/keys/";
    protected static final String DEFAULT_CA = DEFAULT_KEYS + "ca.crt";
    protected static final String DEFAULT_CERT = DEFAULT_KEYS + "appliance.crt";
    protected static final String DEFAULT_KEY = DEFAULT_KEYS + "appliance.key";
    protected static final String DEFAULT_LOG_LEVEL = "3";
    /**
     * Immutable empty list, used as the reference value in isDefaultConfiguration and copied by
     * the default constructor.
     */
    protected static final Collection<String> DEFAULT_ADDITIONAL_OPTIONS = Collections.emptyList();
    
    private final String connectionType;
    
    public ClientVPNConfiguration() {
        // The nine-argument super constructor leaves all three checksums null.
        super(false, DEFAULT_DEVICE, DEFAULT_PROTOCOL, DEFAULT_ADDRESS, DEFAULT_PORT, DEFAULT_CA, DEFAULT_CERT, DEFAULT_KEY, DEFAULT_LOG_LEVEL);
        this.connectionType = "client";
        // A modifiable copy of the empty default list still equals the list that
        // isDefaultConfiguration compares against, so a fresh instance counts as default.
        additionalOptions = new ArrayList<String>(DEFAULT_ADDITIONAL_OPTIONS);
    }
    
    /**
     * The given options collection is stored as is; a null one keeps the base class's empty list.
     */
    public ClientVPNConfiguration(boolean enabled, String device, String protocol, String remoteAddress, String remotePort, String ca, String caChecksum, String cert, String certChecksum, String key, String keyChecksum, String logLevel, Collection<String> additionalOptions) {
        super(enabled, device, protocol, remoteAddress, remotePort, ca, caChecksum, cert, certChecksum, key, keyChecksum, logLevel);
        this.connectionType = "client";
        if (additionalOptions != null) {
            this.additionalOptions = additionalOptions;
        }
    }
    
    public String getConnectionType() {
        return connectionType;
    }
    
    /**
     * Each check calls equals on the field, so a null device, address or other value from the full
     * constructor throws NullPointerException here; checksums set later do not affect the result.
     */
    public boolean isDefaultConfiguration() {
        return !enabled &&
                device.equals(DEFAULT_DEVICE) &&
                protocol.equals(DEFAULT_PROTOCOL) &&
                remoteAddress.equals(DEFAULT_ADDRESS) &&
                remotePort.equals(DEFAULT_PORT) &&
                ca.equals(DEFAULT_CA) &&
                cert.equals(DEFAULT_CERT) &&
                key.equals(DEFAULT_KEY) &&
                logLevel.equals(DEFAULT_LOG_LEVEL) &&
                connectionType.equals("client") &&
                additionalOptions.equals(DEFAULT_ADDITIONAL_OPTIONS);
    }
}
