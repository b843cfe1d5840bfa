/*
 * Stores and restores an appliance configuration as flat keys. saveConfiguration writes the
 * network, timesync, logging, webservice, service level, trust store and client VPN parts and then
 * sets config.initialized. loadConfiguration waits for initialization and rebuilds each part in
 * the same sequence. The multi-interface network part is handled here: interface names are listed
 * under one semicolon-joined key, and each interface's settings are kept under keys built from its
 * name. The bridge and interface readers load address and netmask only when DHCP is off.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.ApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.network.BridgeNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfigurationEntry;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

public class DefaultApplianceConfigurationStorage extends AbstractApplianceConfigurationStorage<ApplianceConfiguration> {

    private static final String NETWORK_BRIDGE_ENABLED = "network.bridge.enabled";
    private static final String NETWORK_BRIDGE_DHCP = "network.bridge.dhcp";
    private static final String NETWORK_BRIDGE_ADDRESS = "network.bridge.address";
    private static final String NETWORK_BRIDGE_NETMASK = "network.bridge.netmask";
    /**
     * Prefix of the per-interface keys; an interface named eth0 gets network.interface.eth0.dhcp,
     * network.interface.eth0.address and network.interface.eth0.netmask.
     */
    private static final String NETWORK_INTERFACE_PREFIX = "network.interface.";
    private static final String NETWORK_INTERFACES = "network.interfaces";

    public DefaultApplianceConfigurationStorage(PlatformStorage storage) throws SerializeException
    {
        super(storage);
    }

    @Override
    public void saveConfiguration(ApplianceConfiguration newConfiguration) throws SerializeException {
        saveMultiNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        saveApplianceWebserviceConfiguration(newConfiguration.getWebserviceConfiguration());
        saveServerLevelConfiguration(newConfiguration.getServiceLevelConfiguration());
        saveTrustStoreConfiguration(newConfiguration.getTrustStoreConfiguration());
        saveClientVPNConfiguration(newConfiguration.getClientVPNConfiguration());
        // Written after all parts, so the flag is set only when none of the saves before it threw.
        save("config.initialized", true);
    }

    @Override
    public ApplianceConfiguration loadConfiguration() throws SerializeException {
        // Runs before any read, so no part is loaded until the inherited wait returns.
        waitForInitialization();
        MultiNetworkInterfaceConfiguration networkConfiguration = loadMultiNetworkConfiguration();
        TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        LoggingConfiguration loggingConfiguration = loadLoggingConfiguration();
        ApplianceWebserviceConfiguration webserviceConfiguration = loadApplianceWebserviceConfiguration();
        ServiceLevelConfiguration serviceLevelConfiguration = loadServiceLevelConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = loadTrustStoreConfiguration();
        ClientVPNConfiguration vpnConfiguration = loadClientVPNConfiguration();

        return new ApplianceConfiguration(networkConfiguration, timesyncConfiguration, loggingConfiguration, webserviceConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    protected void saveMultiNetworkConfiguration(MultiNetworkInterfaceConfiguration networkConfiguration) throws SerializeException
    {
        save("network.hostname", networkConfiguration.getHostName());
        save("network.nameserver1", networkConfiguration.getNameServer1());
        save("network.nameserver2", networkConfiguration.getNameServer2());
        save("network.gateway", networkConfiguration.getGateway());
        // All four bridge keys are written in every mode. The reader skips DHCP, address and
        // netmask when the bridge is disabled, and skips address and netmask when DHCP is on.
        save(NETWORK_BRIDGE_ENABLED, networkConfiguration.getBridgeConfiguration().isEnabled());
        save(NETWORK_BRIDGE_DHCP, networkConfiguration.getBridgeConfiguration().isDhcp());
        save(NETWORK_BRIDGE_ADDRESS, networkConfiguration.getBridgeConfiguration().getAddress());
        save(NETWORK_BRIDGE_NETMASK, networkConfiguration.getBridgeConfiguration().getNetmask());

        // Joiner joins the entries' toString values, while the loader reads the pieces back as
        // interface names, so the two must match for the per-interface keys to be found. Guava's
        // Joiner throws a NullPointerException on a null entry.
        save(NETWORK_INTERFACES, Joiner.on(";").join(networkConfiguration.getInterfaces()));

        for (NetworkInterfaceConfigurationEntry entry : networkConfiguration.getInterfaces())
        {
            // A name containing a semicolon would be split into separate names on load, so the
            // keys written here for it would never be read.
            save(String.format("%s%s.dhcp", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), entry.getNetworkInterface().isDhcp());
            save(String.format("%s%s.address", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), entry.getNetworkInterface().getAddress());
            save(String.format("%s%s.netmask", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), entry.getNetworkInterface().getNetmask());
        }
    }

    protected MultiNetworkInterfaceConfiguration loadMultiNetworkConfiguration() throws SerializeException
    {
        String hostName = load("network.hostname", String.class);
        String nameServer1 = load("network.nameserver1", String.class);
        String nameServer2 = load("network.nameserver2", String.class);
        String gateway = load("network.gateway", String.class);
        // The flags are unboxed into primitives, so the enabled key must hold a value, and so must
        // the DHCP key whenever the bridge is enabled.
        boolean bridgeEnabeled = load(NETWORK_BRIDGE_ENABLED, Boolean.class);
        BridgeNetworkConfiguration bridgeConfiguration;
        // There are three outcomes: disabled, enabled with DHCP, or enabled with the stored static
        // address and netmask.
        if (bridgeEnabeled)
        {
            boolean bridgeDhcp = load(NETWORK_BRIDGE_DHCP, Boolean.class);
            if (bridgeDhcp)
            {
                bridgeConfiguration = new BridgeNetworkConfiguration(true);
            }
            else
            {
                String bridgeAddress = load(NETWORK_BRIDGE_ADDRESS, String.class);
                String bridgeNetmask = load(NETWORK_BRIDGE_NETMASK, String.class);
                bridgeConfiguration = new BridgeNetworkConfiguration(bridgeAddress, bridgeNetmask);
            }
        }
        else
        {
            bridgeConfiguration = new BridgeNetworkConfiguration(false);
        }

        // The order of the stored list gives the order of the entries. Empty pieces are omitted,
        // so "a;;b" yields two names and a stored empty list yields none.
        Iterable<String> interfaceNames = Splitter.on(";").omitEmptyStrings().split(load(NETWORK_INTERFACES, String.class));
        List<NetworkInterfaceConfigurationEntry> entries = new ArrayList<NetworkInterfaceConfigurationEntry>();
        for (String interfaceName : interfaceNames)
        {
            // Each listed interface needs a stored DHCP flag for the unboxing. DHCP entries are
            // built from the name alone; the others also get the stored address and netmask.
            boolean dhcp = load(String.format("%s%s.dhcp", NETWORK_INTERFACE_PREFIX, interfaceName), Boolean.class);
            if (dhcp)
            {
                entries.add(new NetworkInterfaceConfigurationEntry(interfaceName));
            }
            else
            {
                String address = load(String.format("%s%s.address", NETWORK_INTERFACE_PREFIX, interfaceName), String.class);
                String netmask = load(String.format("%s%s.netmask", NETWORK_INTERFACE_PREFIX, interfaceName), String.class);
                entries.add(new NetworkInterfaceConfigurationEntry(interfaceName, new NetworkInterfaceConfiguration(address, netmask)));
            }
        }

        return new MultiNetworkInterfaceConfiguration(hostName, entries, gateway, nameServer1, nameServer2, bridgeConfiguration);
    }

    @Override
    public ApplianceConfiguration newDefaultConfiguration(ApplianceConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        try {
            // The factory's InitializationException is wrapped, so callers only ever see the
            // SerializeException this method declares.
            return ApplianceConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
        }
        catch (InitializationException exc) {
            throw new SerializeException(exc);
        }
    }
}
