/*
 * Persists a full appliance configuration as flat string keys in a PlatformStorage and rebuilds it
 * from them. It covers a multi-interface network setup with an optional bridge, plus the sections
 * whose save and load helpers come from the superclass chain. saveConfiguration writes every
 * section and sets the initialized flag last. loadConfiguration first blocks in
 * waitForInitialization until that flag reads true, then loads each section and assembles one
 * ApplianceConfiguration. Network data is split into shared keys, bridge keys and per-interface
 * keys whose names embed each interface name listed under network.interfaces.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.ApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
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

    /**
     * Bridge keys are all written on every save, but address and netmask are read back only when
     * the bridge is enabled and not using DHCP.
     */
    private static final String NETWORK_BRIDGE_ENABLED = "network.bridge.enabled";
    private static final String NETWORK_BRIDGE_DHCP = "network.bridge.dhcp";
    private static final String NETWORK_BRIDGE_ADDRESS = "network.bridge.address";
    private static final String NETWORK_BRIDGE_NETMASK = "network.bridge.netmask";

    /**
     * Per-interface keys are this prefix, the interface name and a suffix; for an interface named
     * eth0 they are network.interface.eth0.dhcp, network.interface.eth0.address and
     * network.interface.eth0.netmask.
     */
    private static final String NETWORK_INTERFACE_PREFIX = "network.interface.";

    /**
     * Holds the interface names joined with ';'. loadMultiNetworkConfiguration splits this value
     * to learn which per-interface keys to read.
     */
    private static final String NETWORK_INTERFACES = "network.interfaces";

    public DefaultApplianceConfigurationStorage(final PlatformStorage storage) throws SerializeException {
        super(storage);
    }

    @Override
    public void saveConfiguration(ApplianceConfiguration newConfiguration) throws SerializeException {
        saveMultiNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        saveApplianceWebserviceConfiguration(newConfiguration.getWebserviceConfiguration());
        saveRemoteSupportConfiguration(newConfiguration.getRemoteSupportConfiguration());
        saveServerLevelConfiguration(newConfiguration.getServiceLevelConfiguration());
        saveTrustStoreConfiguration(newConfiguration.getTrustStoreConfiguration());
        saveClientVPNConfiguration(newConfiguration.getClientVPNConfiguration());
        // Written after all sections, so that loadConfiguration, which blocks until this flag is
        // true, does not start reading until every section key above has been stored.
        save(CONFIG_INITIALIZED, true);
    }

    @Override
    public ApplianceConfiguration loadConfiguration() throws SerializeException {
        // Polls once per second until the initialized flag reads true; an interrupt during the
        // wait surfaces as SerializeException.
        waitForInitialization();
        MultiNetworkInterfaceConfiguration networkConfiguration = loadMultiNetworkConfiguration();
        TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        LoggingConfiguration loggingConfiguration = loadLoggingConfiguration();
        ApplianceWebserviceConfiguration webserviceConfiguration = loadApplianceWebserviceConfiguration();
        RemoteSupportConfiguration remoteSupportConfiguration = loadRemoteSupportConfiguration();
        ServiceLevelConfiguration serviceLevelConfiguration = loadServiceLevelConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = loadTrustStoreConfiguration();
        ClientVPNConfiguration vpnConfiguration  = loadClientVPNConfiguration();
        
        return new ApplianceConfiguration(networkConfiguration, timesyncConfiguration, loggingConfiguration, webserviceConfiguration,
                remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }

    /**
     * Writes the shared network keys, the bridge keys, then the interface list, then the
     * per-interface keys. It writes no network.dhcp, network.address or network.netmask; only the
     * single-interface format in the base class uses those.
     */
    protected void saveMultiNetworkConfiguration(MultiNetworkInterfaceConfiguration networkConfiguration) throws SerializeException {
        save(NETWORK_HOSTNAME, networkConfiguration.getHostName());
        save(NETWORK_NAMESERVER1, networkConfiguration.getNameServer1());
        save(NETWORK_NAMESERVER2, networkConfiguration.getNameServer2());
        save(NETWORK_GATEWAY, networkConfiguration.getGateway());

        //Save bridging configuration
        save(NETWORK_BRIDGE_ENABLED, networkConfiguration.getBridgeConfiguration().isEnabled());
        save(NETWORK_BRIDGE_DHCP, networkConfiguration.getBridgeConfiguration().isDhcp());

        save(NETWORK_BRIDGE_ADDRESS, networkConfiguration.getBridgeConfiguration().getAddress());
        save(NETWORK_BRIDGE_NETMASK, networkConfiguration.getBridgeConfiguration().getNetmask());

        //Save interfaces
        save(NETWORK_INTERFACES, Joiner.on(";").join(networkConfiguration.getInterfaces()));

        // Address and netmask are saved even when the entry uses DHCP; the loader ignores them in
        // that case.
        for (NetworkInterfaceConfigurationEntry entry : networkConfiguration.getInterfaces()) {
            save(String.format("%s%s.dhcp", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), (entry.getNetworkInterface().isDhcp()));
            save(String.format("%s%s.address", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), (entry.getNetworkInterface().getAddress()));
            save(String.format("%s%s.netmask", NETWORK_INTERFACE_PREFIX, entry.getInterfaceName()), (entry.getNetworkInterface().getNetmask()));
        }
    }

    /**
     * Reverses saveMultiNetworkConfiguration. The boolean reads require their keys to be present,
     * because load returns null for a missing key and unboxing null into a boolean throws
     * NullPointerException.
     */
    protected MultiNetworkInterfaceConfiguration loadMultiNetworkConfiguration() throws SerializeException {
        String hostName = load(NETWORK_HOSTNAME, String.class);
        String nameServer1 = load(NETWORK_NAMESERVER1, String.class);
        String nameServer2 = load(NETWORK_NAMESERVER2, String.class);
        String gateway = load(NETWORK_GATEWAY, String.class);

        BridgeNetworkConfiguration bridgeConfiguration;
        boolean bridgeEnabeled = load(NETWORK_BRIDGE_ENABLED, Boolean.class);
        // Three bridge shapes result: disabled, enabled with DHCP (only the flags are needed), or
        // enabled with the static address and netmask read from storage.
        if (bridgeEnabeled) {
            boolean bridgeDhcp = load(NETWORK_BRIDGE_DHCP, Boolean.class);
            if (bridgeDhcp) {
                bridgeConfiguration = new BridgeNetworkConfiguration(true);
            } else {
                String bridgeAddress = load(NETWORK_BRIDGE_ADDRESS, String.class);
                String bridgeNetmask = load(NETWORK_BRIDGE_NETMASK, String.class);
                bridgeConfiguration = new BridgeNetworkConfiguration(bridgeAddress, bridgeNetmask);
            }
        } else {
            bridgeConfiguration = new BridgeNetworkConfiguration(false);
        }

        // Splitter omits empty strings here. A stored empty list therefore yields no interface
        // names.
        Iterable<String> interfaceNames = Splitter.on(";").omitEmptyStrings().split(load(NETWORK_INTERFACES, String.class));
        List<NetworkInterfaceConfigurationEntry> entries = new ArrayList<>();
        // Example: a stored list "eth0;eth1" with network.interface.eth0.dhcp=true and
        // network.interface.eth1.dhcp=false yields a DHCP-only entry for eth0 and a static entry
        // for eth1, built from its address and netmask keys.
        for (String interfaceName : interfaceNames) {
            boolean dhcp = load(String.format("%s%s.dhcp", NETWORK_INTERFACE_PREFIX, interfaceName), Boolean.class);
            if (dhcp) {
                entries.add(new NetworkInterfaceConfigurationEntry(interfaceName));
            } else {
                String address = load(String.format("%s%s.address", NETWORK_INTERFACE_PREFIX, interfaceName), String.class);
                String netmask = load(String.format("%s%s.netmask", NETWORK_INTERFACE_PREFIX, interfaceName), String.class);
                entries.add(new NetworkInterfaceConfigurationEntry(interfaceName, new NetworkInterfaceConfiguration(address, netmask)));
            }
        }

        return new MultiNetworkInterfaceConfiguration(hostName, entries, gateway, nameServer1, nameServer2, bridgeConfiguration);
    }

    @Override
    public ApplianceConfiguration newDefaultConfiguration(ApplianceConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        // ApplianceConfiguration.newDefaultConfiguration can throw InitializationException; it is
        // rewrapped because this method declares only SerializeException.
        try {
            return ApplianceConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
        } catch (InitializationException exc) {
            throw new SerializeException(exc);
        }
    }
}
