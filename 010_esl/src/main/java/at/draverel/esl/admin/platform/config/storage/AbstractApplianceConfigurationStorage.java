/*
 * Maps appliance configuration objects onto single key/value entries through the inherited save
 * and load methods, for three areas: webservice settings, the service level and the client VPN.
 * Each save method writes one key per field and its load counterpart reads the same keys back into
 * a new object. Lists are stored as one string joined with ";" and split on ";" when read, and an
 * empty string stands for no entries. The load methods tolerate missing keys with defaults and
 * accept older stored forms: a boolean instead of a webservice state, or an absent prerouting
 * destination.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.config.AbstractApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNIptablesConfiguration;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public abstract class AbstractApplianceConfigurationStorage<C extends AbstractApplianceConfiguration> extends DefaultConfigurationStorage<C> {

    private static final String WS_JERSEY_PORT_SSL = "ws.port.webservice.ssl";
    private static final String WS_DISABLED_INTERFACES = "ws.interfaces.disabled";
    private static final String SERVICE_LEVEL = "service.level";
    //VPN
    private static final String VPN_ENABLED = "vpn.enabled";
    private static final String VPN_DEVICE = "vpn.dev";
    private static final String VPN_PROTOCOL = "vpn.proto";
    private static final String VPN_REMOTE_ADDRESS = "vpn.remote.address";
    private static final String VPN_REMOTE_PORT = "vpn.remote.port";
    private static final String VPN_CA = "vpn.ca";
    private static final String VPN_CA_CHECKSUM = "vpn.ca.checksum";
    private static final String VPN_CERT = "vpn.cert";
    private static final String VPN_CERT_CHECKSUM = "vpn.cert.checksum";
    private static final String VPN_KEY = "vpn.key";
    private static final String VPN_KEY_CHECKSUM = "vpn.key.checksum";
    private static final String VPN_LOG_LEVEL = "vpn.verb";
    private static final String VPN_CONNECTION_TYPE = "vpn.connection.type";
    private static final String VPN_ADDITIONAL_OPTIONS = "vpn.additional.options";
    private static final String VPN_PREROUTING_DESTINATION = "vpn.prerouting.destination";

    public AbstractApplianceConfigurationStorage(PlatformStorage storage) throws SerializeException {
        super(storage);
    }

    protected void saveApplianceWebserviceConfiguration(ApplianceWebserviceConfiguration webserviceConfiguration) throws SerializeException {
        saveWebserviceConfiguration(webserviceConfiguration);
        save(WS_JERSEY_PORT_SSL, webserviceConfiguration.getWebservicePortState());
        // Example: disabled interfaces eth0 and eth1 are stored as "eth0;eth1", and none is stored
        // as "". The round trip holds only while no interface name contains ';'.
        save(WS_DISABLED_INTERFACES, webserviceConfiguration.hasDisabledInterfaces() ? Joiner.on(";").join(webserviceConfiguration.getDisabledInterfaces()) : "");
    }

    protected ApplianceWebserviceConfiguration loadApplianceWebserviceConfiguration() throws SerializeException {
        WebserviceConfiguration webserviceConfiguration = loadWebserviceConfiguration();
        String jerseyPortStateString = load(WS_JERSEY_PORT_SSL, String.class);
        // A missing value reads like a stored "false".
        if (jerseyPortStateString == null) {
            jerseyPortStateString = WebserviceConfiguration.WebserviceState.ENABLED_NORMAL.toString();
        }
        String disabledInterfacesString = load(WS_DISABLED_INTERFACES, String.class);
        List<String> disabledInteraces = null;
        // Both a missing key and "" give a null list, not an empty one, so the constructed
        // configuration receives null for "no disabled interfaces".
        if (disabledInterfacesString != null && !disabledInterfacesString.isEmpty()) {
            disabledInteraces = Lists.newArrayList(Splitter.on(";").split(disabledInterfacesString));
        }
        // backwards compatibility of boolean
        if (jerseyPortStateString.toLowerCase().equals("true") || jerseyPortStateString.toLowerCase().equals("false")) {
            jerseyPortStateString = Boolean.valueOf(jerseyPortStateString) ? WebserviceConfiguration.WebserviceState.ENABLED_SSL.toString() : WebserviceConfiguration.WebserviceState.ENABLED_NORMAL.toString();
        }
        // Any other stored text that is not an exact WebserviceState name makes valueOf throw
        // IllegalArgumentException.
        return new ApplianceWebserviceConfiguration(webserviceConfiguration, WebserviceConfiguration.WebserviceState.valueOf(jerseyPortStateString), disabledInteraces);
    }

    protected ServiceLevelConfiguration loadServiceLevelConfiguration() throws SerializeException {
        Integer serviceLevel = load(SERVICE_LEVEL, Integer.class);
        // A missing level falls back to the no-argument ServiceLevelConfiguration rather than to a
        // stored number.
        if (serviceLevel == null) {
            return new ServiceLevelConfiguration();
        }
        return new ServiceLevelConfiguration(serviceLevel);
    }

    /**
     * Writes the same key that loadServiceLevelConfiguration reads.
     */
    protected void saveServerLevelConfiguration(ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException {
        save(SERVICE_LEVEL, serviceLevelConfiguration.getLevel());
    }

    protected void saveClientVPNConfiguration(ClientVPNConfiguration vpnConfiguration) throws SerializeException {
        save(VPN_ENABLED, vpnConfiguration.isEnabled());
        save(VPN_DEVICE, vpnConfiguration.getDevice());
        save(VPN_PROTOCOL, vpnConfiguration.getProtocol());
        save(VPN_REMOTE_ADDRESS, vpnConfiguration.getRemoteAddress());
        save(VPN_REMOTE_PORT, vpnConfiguration.getRemotePort());
        save(VPN_CA, vpnConfiguration.getCa());
        save(VPN_CA_CHECKSUM, vpnConfiguration.getCaChecksum());
        save(VPN_CERT, vpnConfiguration.getCert());
        save(VPN_CERT_CHECKSUM, vpnConfiguration.getCertChecksum());
        save(VPN_KEY, vpnConfiguration.getKey());
        save(VPN_KEY_CHECKSUM, vpnConfiguration.getKeyChecksum());
        save(VPN_LOG_LEVEL, vpnConfiguration.getLogLevel());
        save(VPN_CONNECTION_TYPE, vpnConfiguration.getConnectionType());
        // Example: options ["a", "b"] are stored as "a;b", and an empty collection is stored as
        // "", which loadClientVPNConfiguration turns back into an empty list.
        save(VPN_ADDITIONAL_OPTIONS, Joiner.on(";").join(vpnConfiguration.getAdditionalOptions()));

        // The concrete type is not stored. It is recovered on load from this key alone, so a plain
        // configuration writes "" to make it load back as plain. An iptables configuration with an
        // empty destination also loads back as a plain ClientVPNConfiguration.
        if (vpnConfiguration instanceof ClientVPNIptablesConfiguration) {
            save(VPN_PREROUTING_DESTINATION, ((ClientVPNIptablesConfiguration) vpnConfiguration).getPreroutingDestination());
        } else {
            save(VPN_PREROUTING_DESTINATION, "");
        }
    }

    protected ClientVPNConfiguration loadClientVPNConfiguration() throws SerializeException {

        Boolean enabledObject = load(VPN_ENABLED, Boolean.class);
        // A missing flag counts as disabled.
        boolean enabled = enabledObject == null ? false : enabledObject;
        String device = load(VPN_DEVICE, String.class);
        String protocol = load(VPN_PROTOCOL, String.class);
        String remoteAddress = load(VPN_REMOTE_ADDRESS, String.class);
        // The port is read as a String, matching what ClientVPNConfiguration's constructor takes.
        String remotePort = load(VPN_REMOTE_PORT, String.class);
        String ca = load(VPN_CA, String.class);
        String caChecksum = load(VPN_CA_CHECKSUM, String.class);
        String cert = load(VPN_CERT, String.class);
        String certChecksum = load(VPN_CERT_CHECKSUM, String.class);
        String key = load(VPN_KEY, String.class);
        String keyChecksum = load(VPN_KEY_CHECKSUM, String.class);
        String logLevel = load(VPN_LOG_LEVEL, String.class);
        String additionalOptionsDatabaseValue = load(VPN_ADDITIONAL_OPTIONS, String.class);
        Collection<String> additionalOptions;
        // A missing key and "" both give an empty, mutable list, so the configuration never
        // receives null options.
        if (additionalOptionsDatabaseValue == null || additionalOptionsDatabaseValue.isEmpty()) {
            additionalOptions = Lists.newArrayList();
        } else {
            additionalOptions = Lists.newArrayList(Splitter.on(";").split(additionalOptionsDatabaseValue));
        }
        String preroutingDestination = load(VPN_PREROUTING_DESTINATION, String.class);

        // Data saved before this key existed has no value here, so it takes the plain branch just
        // like a stored "".
        if (preroutingDestination == null || preroutingDestination.isEmpty()) { // for older versions compatibility
            return new ClientVPNConfiguration(enabled, device, protocol, remoteAddress, remotePort, ca, caChecksum, cert, certChecksum, key, keyChecksum, logLevel, additionalOptions);
        } else {
            return new ClientVPNIptablesConfiguration(enabled, device, protocol, remoteAddress, remotePort, ca, caChecksum, cert, certChecksum, key, keyChecksum, logLevel, additionalOptions, preroutingDestination);
        }
    }
}
