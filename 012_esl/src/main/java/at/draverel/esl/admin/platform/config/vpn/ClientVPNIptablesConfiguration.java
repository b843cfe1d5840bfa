/*
 * Extends the client VPN configuration with a prerouting destination. Its factory method builds a
 * configuration from "vpn.*" properties plus file names and checksums passed by the caller. The
 * factory returns this subclass only when "vpn.preroutingdestination" is present, and a plain
 * ClientVPNConfiguration otherwise.
 */
package at.draverel.esl.admin.platform.config.vpn;

import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

public class ClientVPNIptablesConfiguration extends ClientVPNConfiguration
{
    private final String preroutingDestination;

    public ClientVPNIptablesConfiguration(final boolean enabled,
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
            final Collection<String> additionalOptions,
            final String preroutingDestination)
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
                logLevel,
                additionalOptions);

        this.preroutingDestination = preroutingDestination;
    }

    /**
     * The ca, cert and key arguments are names relative to DEFAULT_KEYS. For example, "ca.crt"
     * becomes "/esl/data/openvpn/keys/ca.crt", and a null name becomes ".../keys/null" through
     * string concatenation. The checksums are passed through unchanged.
     */
    public static ClientVPNConfiguration fromProperties(final Properties properties,
            final String ca,
            final String caChecksum,
            final String cert,
            final String certChecksum,
            final String key,
            final String keyChecksum)
    {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
        // value gives a disabled configuration.
        final String enabled = properties.getProperty("vpn.enabled");
        final String device = properties.getProperty("vpn.dev");
        final String protocol = properties.getProperty("vpn.proto");
        final String remoteAddress = properties.getProperty("vpn.remoteaddress");
        final String remotePort = properties.getProperty("vpn.remoteport");
        final String logLevel = properties.getProperty("vpn.verb");
        // A present value is split on ";" into a fixed-size list, so "a;b" gives [a, b] and ""
        // gives a one-element list holding "". A missing value passes null, and the constructor
        // then keeps the default empty list.
        final String additionalOptions = properties.getProperty("vpn.additionaloptions");
        final String preroutingdestination = properties.getProperty("vpn.preroutingdestination");

        // The choice depends only on whether the key is present, so an empty value still produces
        // the iptables variant.
        if (preroutingdestination == null)
        {
            return new ClientVPNConfiguration(Boolean.parseBoolean(enabled),
                    device,
                    protocol,
                    remoteAddress,
                    remotePort,
                    DEFAULT_KEYS + ca,
                    caChecksum,
                    DEFAULT_KEYS + cert,
                    certChecksum,
                    DEFAULT_KEYS + key,
                    keyChecksum,
                    logLevel,
                    additionalOptions != null ? Arrays.asList(additionalOptions.split(";")) : null);
        }

        return new ClientVPNIptablesConfiguration(Boolean.parseBoolean(enabled),
                device,
                protocol,
                remoteAddress,
                remotePort,
                DEFAULT_KEYS + ca,
                caChecksum,
                DEFAULT_KEYS + cert,
                certChecksum,
                DEFAULT_KEYS + key,
                keyChecksum,
                logLevel,
                additionalOptions != null ? Arrays.asList(additionalOptions.split(";")) : null,
                preroutingdestination);
    }

    public String getPreroutingDestination()
    {
        return preroutingDestination;
    }
}
