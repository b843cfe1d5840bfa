/*
 * Maps the appliance sections (webservice port state, remote support, service level and client
 * VPN) onto flat key-value entries through the inherited save and load calls, for subclasses that
 * build a full appliance configuration. Each section has a save method and a load method that
 * share the same key constants, so a value written by one is read back by the other. Loading
 * accepts older or absent entries: a boolean port flag becomes a state, absent flags become false,
 * and an absent service level gives the default object. The VPN subtype is not stored directly; it
 * is inferred from whether a prerouting destination is present.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.config.AbstractApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNIptablesConfiguration;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Collection;

public abstract class AbstractApplianceConfigurationStorage<C extends AbstractApplianceConfiguration> extends DefaultConfigurationStorage<C> {

	/**
	 * Storage keys shared by each save/load pair; renaming a string leaves values saved under the
	 * old key unread.
	 */
	private static final String WS_JERSEY_PORT_SSL = "ws.port.webservice.ssl";
	private static final String REMOTE_SUPPORT_ENABLED = "remote.support.enabled";
	private static final String SERVICE_LEVEL = "service.level";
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

	public AbstractApplianceConfigurationStorage(final PlatformStorage storage) throws SerializeException {
		super(storage);
	}

	/**
	 * Writes the common webservice entries first, then the port state under the same key that
	 * older configurations used for a boolean flag, replacing any such flag.
	 */
	protected void saveApplianceWebserviceConfiguration(final ApplianceWebserviceConfiguration webserviceConfiguration) throws SerializeException {
		saveWebserviceConfiguration(webserviceConfiguration);
		// Persist the WebserviceState enum
		save(WS_JERSEY_PORT_SSL, webserviceConfiguration.getWebservicePortState());
	}

	protected ApplianceWebserviceConfiguration loadApplianceWebserviceConfiguration() throws SerializeException {
		WebserviceConfiguration webserviceConfiguration = loadWebserviceConfiguration();

		// convert boolean to WebserviceState for reading old configurations
		String jerseyPortStateString = load(WS_JERSEY_PORT_SSL, String.class);
		// The key must be present, because the string is lower-cased without a null check.
		// Example: a stored "TRUE" matches "true" and becomes ENABLED_SSL, while "false" becomes
		// ENABLED_NORMAL; any other text goes to valueOf, which throws IllegalArgumentException
		// unless it names a WebserviceState constant exactly.
		if (jerseyPortStateString.toLowerCase().equals(Boolean.toString(true)) || jerseyPortStateString.toLowerCase().equals(Boolean.toString(false))) {
			jerseyPortStateString = Boolean.valueOf(jerseyPortStateString) ? WebserviceConfiguration.WebserviceState.ENABLED_SSL.toString() : WebserviceConfiguration.WebserviceState.ENABLED_NORMAL.toString();
		}

		return new ApplianceWebserviceConfiguration(webserviceConfiguration, WebserviceConfiguration.WebserviceState.valueOf(jerseyPortStateString));
	}

	protected RemoteSupportConfiguration loadRemoteSupportConfiguration() throws SerializeException {
		final Boolean enabledObject = load(REMOTE_SUPPORT_ENABLED, Boolean.class);
		// A missing entry (null) counts as disabled instead of failing on unboxing.
		final boolean enabled = enabledObject != null && enabledObject;
		return new RemoteSupportConfiguration(enabled);
	}

	protected void saveRemoteSupportConfiguration(final RemoteSupportConfiguration remoteSupportConfiguration) throws SerializeException {
		save(REMOTE_SUPPORT_ENABLED, remoteSupportConfiguration.isEnabled());
	}

	protected ServiceLevelConfiguration loadServiceLevelConfiguration() throws SerializeException {
		final Integer serviceLevel = load(SERVICE_LEVEL, Integer.class);

		// When no level is stored, the no-argument constructor is used, so
		// ServiceLevelConfiguration supplies the default.
		if (serviceLevel == null) {
			return new ServiceLevelConfiguration();
		} else {
			return new ServiceLevelConfiguration(serviceLevel);
		}
	}

	protected void saveServerLevelConfiguration(final ServiceLevelConfiguration serviceLevelConfiguration) throws SerializeException {
		save(SERVICE_LEVEL, serviceLevelConfiguration.getLevel());
	}

	protected void saveClientVPNConfiguration(final ClientVPNConfiguration vpnConfiguration) throws SerializeException {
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
		// Options are flattened into one string joined by ';', so ["a", "b"] is stored as "a;b";
		// Joiner throws NullPointerException on a null element.
		save(VPN_ADDITIONAL_OPTIONS, Joiner.on(";").join(vpnConfiguration.getAdditionalOptions()));

		// The prerouting key doubles as the subtype marker. An empty string is written for a plain
		// configuration, so a destination left over from an earlier iptables configuration is
		// overwritten, and loadClientVPNConfiguration reads any non-empty value as the iptables
		// subtype.
		if (vpnConfiguration instanceof ClientVPNIptablesConfiguration) {
			save(VPN_PREROUTING_DESTINATION, ((ClientVPNIptablesConfiguration) vpnConfiguration).getPreroutingDestination());
		} else {
			save(VPN_PREROUTING_DESTINATION, "");
		}

	}

	protected ClientVPNConfiguration loadClientVPNConfiguration() throws SerializeException {
		Boolean enabledObject = load(VPN_ENABLED, Boolean.class);
		// An absent enabled flag means disabled; every other field is passed on as loaded, with no
		// defaults.
		boolean enabled = enabledObject == null ? false : enabledObject;
		final String device = load(VPN_DEVICE, String.class);
		final String protocol = load(VPN_PROTOCOL, String.class);
		final String remoteAddress = load(VPN_REMOTE_ADDRESS, String.class);
		final String remotePort = load(VPN_REMOTE_PORT, String.class);
		final String ca = load(VPN_CA, String.class);
		final String caChecksum = load(VPN_CA_CHECKSUM, String.class);
		final String cert = load(VPN_CERT, String.class);
		final String certChecksum = load(VPN_CERT_CHECKSUM, String.class);
		final String key = load(VPN_KEY, String.class);
		final String keyChecksum = load(VPN_KEY_CHECKSUM, String.class);
		final String logLevel = load(VPN_LOG_LEVEL, String.class);
		// Reverses the ';' join, so "a;b" gives ["a", "b"]; the entry must exist, because
		// Splitter.split rejects null.
		final Collection<String> additionalOptions = Lists.newArrayList(Splitter.on(";").split(
				load(VPN_ADDITIONAL_OPTIONS, String.class)));
		final String preroutingDestination = load(VPN_PREROUTING_DESTINATION, String.class);

		// A null or empty destination yields the plain type, so an iptables configuration saved
		// with an empty destination loads back as a plain ClientVPNConfiguration.
		if (preroutingDestination != null && !preroutingDestination.isEmpty()) {
			// This is a ClientVPNIptablesConfiguration!
			return new ClientVPNIptablesConfiguration(enabled, device, protocol, remoteAddress, remotePort, ca, caChecksum, cert, certChecksum, key,
					keyChecksum, logLevel, additionalOptions, preroutingDestination);
		} else {
			// This is a simple ClientVPNConfiguration!
			return new ClientVPNConfiguration(enabled, device, protocol, remoteAddress, remotePort, ca, caChecksum, cert, certChecksum, key, keyChecksum, logLevel,
					additionalOptions);
		}
	}
}
