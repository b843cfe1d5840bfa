/*
 * Holds the settings of one VPN connection: an enable flag, device, protocol, remote address and
 * port, paths to the CA, certificate and key files with optional checksums, a log level, and extra
 * option strings. Most values are final and set once through the constructors. The three checksums
 * can change later through setters, and they are null when the short constructor is used.
 * Subclasses may replace additionalOptions directly because it is protected and not final.
 */
package at.draverel.esl.admin.platform.config.vpn;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractVPNConfiguration
{
    private final boolean enabled;
    private final String device;
    private final String protocol;
    private final String remoteAddress;
    private final String remotePort;
    private final String ca;
    private final String cert;
    private final String key;
    private final String logLevel;
    /**
     * Starts as an empty mutable list. Subclass constructors may reassign it, and the new
     * collection can be immutable.
     */
    protected Collection<String> additionalOptions = new ArrayList<>(0);

    /**
     * The checksums are not final, so they can be filled in or replaced after construction.
     */
    private String caChecksum;
    private String certChecksum;
    private String keyChecksum;

    /**
     * Delegates to the full constructor with all three checksums set to null.
     */
    public AbstractVPNConfiguration(final boolean enabled,
            final String device,
            final String protocol,
            final String remoteAddress,
            final String remotePort,
            final String ca,
            final String cert,
            final String key,
            final String logLevel)
    {
        // The arguments alternate each file path with its checksum: ca, null, cert, null, key,
        // null.
        this(enabled,
                device,
                protocol,
                remoteAddress,
                remotePort,
                ca,
                null, cert,
                null,
                key,
                null,
                logLevel);

    }

    /**
     * Stores every argument exactly as given. Nothing is checked, so null or malformed values,
     * such as a port that isn't numeric, are kept as they are.
     */
    public AbstractVPNConfiguration(final boolean enabled,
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
            final String logLevel)
    {
        this.enabled = enabled;
        this.device = device;
        this.protocol = protocol;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.ca = ca;
        this.caChecksum = caChecksum;
        this.cert = cert;
        this.certChecksum = certChecksum;
        this.key = key;
        this.keyChecksum = keyChecksum;
        this.logLevel = logLevel;

    }

    /**
     * @return the enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return the device
     */
    public String getDevice()
    {
        return device;
    }

    /**
     * @return the protocol
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * @return the remoteAddress
     */
    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    /**
     * @return the remotePort
     */
    public String getRemotePort()
    {
        return remotePort;
    }

    /**
     * @return the ca
     */
    public String getCa()
    {
        return ca;
    }

    /**
     * @return the caChecksum
     */
    public String getCaChecksum()
    {
        return caChecksum;
    }

    /**
     * @param caChecksum
     *            the caChecksum to set
     */
    public void setCaChecksum(final String caChecksum)
    {
        this.caChecksum = caChecksum;
    }

    /**
     * @return the cert
     */
    public String getCert()
    {
        return cert;
    }

    /**
     * @return the certChecksum
     */
    public String getCertChecksum()
    {
        return certChecksum;
    }

    /**
     * @param certChecksum
     *            the certChecksum to set
     */
    public void setCertChecksum(final String certChecksum)
    {
        this.certChecksum = certChecksum;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the keyChecksum
     */
    public String getKeyChecksum()
    {
        return keyChecksum;
    }

    /**
     * @param keyChecksum
     *            the keyChecksum to set
     */
    public void setKeyChecksum(final String keyChecksum)
    {
        this.keyChecksum = keyChecksum;
    }

    /**
     * @return the logLevel
     */
    public String getLogLevel()
    {
        return logLevel;
    }

    /**
     * Returns the stored collection itself, not a copy. A caller's changes are visible here, and
     * adding fails if an immutable list was assigned.
     */
    public Collection<String> getAdditionalOptions()
    {
        return additionalOptions;
    }
}
