/*
 * Holds the settings of one VPN connection: the endpoint, device, protocol, key-material paths and
 * log level are fixed at construction, while the three checksums stay changeable through setters.
 * The shorter constructor delegates to the full one with null checksums. additionalOptions is a
 * protected, non-final field, so subclasses such as ClientVPNConfiguration may replace the list
 * after calling super. Getters return the stored references directly.
 */
package at.draverel.esl.admin.platform.config.vpn;

import java.util.ArrayList;
import java.util.Collection;

public class VPNConfiguration {
    
    protected final boolean enabled;
    protected final String device;
    protected final String protocol;
    protected final String remoteAddress;
    /**
     * The port is kept as text, e.g. "1194", and is never parsed here.
     */
    protected final String remotePort;
    protected final String ca;
    protected final String cert;
    protected final String key;
    protected final String logLevel;
    
    /**
     * Starts as an empty list with zero capacity, so a configuration built without options never
     * holds null here unless a subclass assigns null.
     */
    protected Collection<String> additionalOptions = new ArrayList<String>(0);
    
    /**
     * Unlike the other settings these are not final; they stay null until given to the full
     * constructor or set later through the setters below.
     */
    private String caChecksum;
    private String certChecksum;
    private String keyChecksum;
    
    public VPNConfiguration(boolean enabled, String device, String protocol, String remoteAddress, String remotePort, String ca, String cert, String key, String logLevel) {
        this(enabled, device, protocol, remoteAddress, remotePort, ca, null, cert, null, key, null, logLevel);
    }
    
    /**
     * Values are stored without null checks or copying; a null here surfaces only when a caller or
     * subclass dereferences the field.
     */
    public VPNConfiguration(boolean enabled, String device, String protocol, String remoteAddress, String remotePort, String ca, String caChecksum, String cert, String certChecksum, String key, String keyChecksum, String logLevel) {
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
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public String getDevice() {
        return device;
    }
    
    public String getProtocol() {
        return protocol;
    }
    
    public String getRemoteAddress() {
        return remoteAddress;
    }
    
    public String getRemotePort() {
        return remotePort;
    }
    
    public String getCa() {
        return ca;
    }
    
    public String getCaChecksum() {
        return caChecksum;
    }
    
    /**
     * Replaces the checksum on this shared instance; nothing ties it to the contents of the file
     * at ca.
     */
    public void setCaChecksum(String caChecksum) {
        this.caChecksum = caChecksum;
    }
    
    public String getCert() {
        return cert;
    }
    
    public String getCertChecksum() {
        return certChecksum;
    }
    
    public void setCertChecksum(String certChecksum) {
        this.certChecksum = certChecksum;
    }
    
    public String getKey() {
        return key;
    }
    
    public String getKeyChecksum() {
        return keyChecksum;
    }
    
    public void setKeyChecksum(String keyChecksum) {
        this.keyChecksum = keyChecksum;
    }
    
    public String getLogLevel() {
        return logLevel;
    }
    
    /**
     * Returns the live collection, so a caller that changes it changes this configuration and the
     * result of isDefaultConfiguration.
     */
    public Collection<String> getAdditionalOptions() {
        return additionalOptions;
    }
}
