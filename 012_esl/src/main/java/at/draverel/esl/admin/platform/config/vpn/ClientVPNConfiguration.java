/*
 * A VPN configuration whose connection type is always "client". The no-argument constructor builds
 * a disabled configuration using udp over tun to localhost:1194, with CA, certificate and key
 * paths under the default keys directory and no checksums.
 */
package at.draverel.esl.admin.platform.config.vpn;

import java.util.Collection;
import java.util.Collections;

public class ClientVPNConfiguration extends AbstractVPNConfiguration
{
    protected static final String DEFAULT_DEVICE = "tun";
    protected static final String DEFAULT_PROTOCOL = "udp";
    protected static final String DEFAULT_ADDRESS = "localhost";
    protected static final String DEFAULT_PORT = "1194";
    /**
     * The trailing slash is needed because file names are appended directly, both below and in
     * ClientVPNIptablesConfiguration.fromProperties.
     */
    protected static final String DEFAULT_KEYS = "/esl/data/openvpn/keys/";
    protected static final String DEFAULT_CA = DEFAULT_KEYS + "ca.crt";
    protected static final String DEFAULT_CERT = DEFAULT_KEYS + "device-vpn.crt";
    protected static final String DEFAULT_KEY = DEFAULT_KEYS + "device-vpn.key";
    protected static final String DEFAULT_LOG_LEVEL = "3";
    /**
     * Collections.emptyList() is immutable, so on a default-constructed instance
     * getAdditionalOptions() rejects additions.
     */
    protected static final Collection<String> DEFAULT_ADDITIONAL_OPTIONS = Collections.emptyList();

    private final String connectionType;

    /**
     * Uses the short super constructor, so all checksums start as null.
     */
    public ClientVPNConfiguration()
    {
        super(false,
                DEFAULT_DEVICE,
                DEFAULT_PROTOCOL,
                DEFAULT_ADDRESS,
                DEFAULT_PORT,
                DEFAULT_CA,
                DEFAULT_CERT,
                DEFAULT_KEY,
                DEFAULT_LOG_LEVEL);

        this.connectionType = "client";
        additionalOptions = DEFAULT_ADDITIONAL_OPTIONS;
    }

    public ClientVPNConfiguration(final boolean enabled,
            final String device,
            final String protocol,
            final String remoteAddress,
            final String remotePort,
            final String ca,
            final String caChecksum,
            final String cert,
            final String certChecksum,
            final String key,
            final String keyChecksum,
            final String logLevel,
            final Collection<String> additionalOptions)
    {
        super(enabled,
                device,
                protocol,
                remoteAddress,
                remotePort,
                ca,
                caChecksum,
                cert,
                certChecksum,
                key,
                keyChecksum,
                logLevel);

        this.connectionType = "client";
        // A null argument leaves the inherited empty ArrayList in place, so getAdditionalOptions()
        // doesn't return null on this path.
        if (additionalOptions != null)
        {
            this.additionalOptions = additionalOptions;
        }
    }

    public String getConnectionType()
    {
        return connectionType;
    }
}
