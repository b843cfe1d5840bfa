package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfigurationEntry;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNIptablesConfiguration;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.checksum.Digest;
import at.draverel.toolkit.checksum.MD5;

import com.google.common.base.Joiner;

import java.security.NoSuchAlgorithmException;

/**
 * Detects changes by comparing MD5 checksums of a string built from selected getters. A field that
 * is not appended to that string never counts as a change.
 */
public class ConfigurationChangeManager {

	private final Digest md5;

	/**
	 * A missing MD5 algorithm surfaces as InitializationException, so an instance always holds a
	 * working digest.
	 */
	public ConfigurationChangeManager() throws InitializationException {
		try {
			this.md5 = new MD5();
		} catch (NoSuchAlgorithmException exc) {
			throw new InitializationException(exc);
		}
	}

	/**
	 * Returns true when the two objects differ. Both null gives false, and exactly one null gives
	 * true. Otherwise the checksums of their messages are compared. A type not listed in
	 * getMessage throws IllegalArgumentException.
	 */
	public <T> boolean hasChanged(T oldObject, T newObject) {

		if (oldObject == null && newObject == null) {
			return false;
		}

		if (oldObject == null && newObject != null) {
			return true;
		}

		if (oldObject != null && newObject == null) {
			return true;
		}

		return compareHashes(getHash(oldObject), getHash(newObject));
	}

	private <T> String getHash(T object) {
		return md5.getChecksum(getMessage(object));
	}

	/**
	 * True means the hashes differ, the inverse of what the name suggests.
	 */
	private boolean compareHashes(String hash1, String hash2) {
		return !hash1.equals(hash2);
	}

	/**
	 * Order matters. ApplianceWebserviceConfiguration is passed where a WebserviceConfiguration is
	 * expected, so it must be tested before WebserviceConfiguration. Otherwise its extra fields
	 * would be left out of the message.
	 */
	private <T> String getMessage(T object) {

		if (object instanceof AutoConfiguration) {
			return constructMessage((AutoConfiguration) object);
		}

		if (object instanceof ThinAPConfiguration) {
			return constructMessage((ThinAPConfiguration) object);
		}

		if (object instanceof WirelessConfiguration) {
			return constructMessage((WirelessConfiguration) object);
		}

		if (object instanceof NetworkConfiguration) {
			return constructMessage((NetworkConfiguration) object);
		}

		if (object instanceof TimesyncConfiguration) {
			return constructMessage((TimesyncConfiguration) object);
		}

		if (object instanceof MSPConfiguration) {
			return constructMessage((MSPConfiguration) object);
		}

		if (object instanceof BroadcastConfiguration) {
			return constructMessage((BroadcastConfiguration) object);
		}

		if (object instanceof LoggingConfiguration) {
			return constructMessage((LoggingConfiguration) object);
		}

		if (object instanceof LowFrequencyDriverConfiguration) {
			return constructMessage((LowFrequencyDriverConfiguration) object);
		}

		if (object instanceof SSLConfiguration) {
			return constructMessage((SSLConfiguration) object);
		}

		if (object instanceof ApplianceWebserviceConfiguration) {
			return constructMessage((ApplianceWebserviceConfiguration) object);
		}

		if (object instanceof WebserviceConfiguration) {
			return constructWebserviceConfigurationMessage((WebserviceConfiguration) object);
		}

		if (object instanceof MultiNetworkInterfaceConfiguration) {
			return constructMultiNetworkInterfaceMessage((MultiNetworkInterfaceConfiguration) object);
		}

		if (object instanceof ServiceLevelConfiguration) {
			return constructMessage((ServiceLevelConfiguration) object);
		}

		if (object instanceof TrustStoreConfiguration) {
			return constructMessage((TrustStoreConfiguration) object);
		}

		if (object instanceof ClientVPNConfiguration) {
			return constructMessage((ClientVPNConfiguration) object);
		}

		if(object instanceof ProtectionLevelConfiguration) {
			return constructMessage((ProtectionLevelConfiguration) object);
		}

		throw new IllegalArgumentException("Unknown type for change manager");
	}


	private String constructMessage(TrustStoreConfiguration trustStoreConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(trustStoreConfiguration.isUseDefaultTrustStore());
		return sb.toString();
	}

	private String constructMessage(ServiceLevelConfiguration serviceLevelConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(serviceLevelConfiguration.getLevel());
		return sb.toString();
	}

	/**
	 * Values are concatenated without separators, so hostname "ab" with nameserver "c" gives the
	 * same message as "a" with "bc", and no change is seen. A null value appends "null". Interface
	 * order is part of the message, so reordering the interfaces counts as a change.
	 */
	private String constructMultiNetworkInterfaceMessage(MultiNetworkInterfaceConfiguration networkConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(networkConfiguration.getHostName());
		sb.append(networkConfiguration.getNameServer1());
		sb.append(networkConfiguration.getNameServer2());
		sb.append(networkConfiguration.getGateway());
		sb.append(networkConfiguration.getBridgeConfiguration().getAddress());
		sb.append(networkConfiguration.getBridgeConfiguration().getNetmask());
		sb.append(networkConfiguration.getBridgeConfiguration().isDhcp());
        sb.append(networkConfiguration.getBridgeConfiguration().isEnabled());
		for (NetworkInterfaceConfigurationEntry networkInterfaceConfigurationEntry : networkConfiguration.getInterfaces()) {
			sb.append(networkInterfaceConfigurationEntry.getInterfaceName());
			sb.append(networkInterfaceConfigurationEntry.getNetworkInterface().getAddress());
			sb.append(networkInterfaceConfigurationEntry.getNetworkInterface().getNetmask());
			sb.append(networkInterfaceConfigurationEntry.getNetworkInterface().isDhcp());
		}
		return sb.toString();
	}

	private String constructWebserviceConfigurationMessage(WebserviceConfiguration webserviceConfiguration){
		final StringBuilder sb = new StringBuilder();

		sb.append(webserviceConfiguration.isHttpPortEnabled());
		sb.append(webserviceConfiguration.isHttpsPortEnabled());
		sb.append(webserviceConfiguration.getDefaultServiceState());

		return sb.toString();
	}

	private String constructMessage(ApplianceWebserviceConfiguration webserviceConfiguration) {
		// Starts from the base webservice message, then appends the appliance-only fields.
		final StringBuilder sb = new StringBuilder(constructWebserviceConfigurationMessage(webserviceConfiguration));

		sb.append(webserviceConfiguration.getWebservicePortState());
		// Disabled interfaces are joined with no separator. When there are none, nothing is
		// appended.
		sb.append(webserviceConfiguration.hasDisabledInterfaces() ? Joiner.on("").join(webserviceConfiguration.getDisabledInterfaces()) : "");
		return sb.toString();
	}

	private String constructMessage(SSLConfiguration sslConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(sslConfiguration.isVerifyClientCertificates());
		return sb.toString();
	}

	private String constructMessage(LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(lowFrequencyDriverConfiguration.isEnabled());
		return sb.toString();
	}

	private String constructMessage(AutoConfiguration autoConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(autoConfiguration.isEnabled());
		return sb.toString();
	}

	private String constructMessage(ThinAPConfiguration thinAPConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(thinAPConfiguration.isModeEnabled());
		sb.append(thinAPConfiguration.getPort());
		sb.append(thinAPConfiguration.isOutboundModeEnabled());
		sb.append(thinAPConfiguration.getApcAddress());
		sb.append(thinAPConfiguration.getApcPort());
		sb.append(thinAPConfiguration.isTLSEnabled());
		sb.append(thinAPConfiguration.isTLSStrictVerficationEnabled());
		return sb.toString();
	}

	private String constructMessage(WirelessConfiguration wirelessConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(wirelessConfiguration.getMaxRadioOutputPowerLevel()).append(';');
		sb.append(wirelessConfiguration.getRadioOutputPowerLevel()).append(';');
		sb.append(wirelessConfiguration.getPayloadSize()).append(';');
		sb.append(wirelessConfiguration.getWindowSize()).append(';');
        // A null channel appends nothing, so it only affects the message through the absence of a
        // channel id.
        if (wirelessConfiguration.getChannel() != null) {
            sb.append(wirelessConfiguration.getChannel().getChannelId());
        }
		return sb.toString();
	}

	private String constructMessage(NetworkConfiguration networkConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(networkConfiguration.getHostName());
		sb.append(networkConfiguration.getAddress());
		sb.append(networkConfiguration.getGateway());
		sb.append(networkConfiguration.getNameServer1());
		sb.append(networkConfiguration.getNameServer2());
		sb.append(networkConfiguration.getNetmask());
		sb.append(networkConfiguration.isDhcp());
		return sb.toString();
	}

	private String constructMessage(TimesyncConfiguration timesyncConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(timesyncConfiguration.isEnabled());
		sb.append(timesyncConfiguration.getTimeServer());
		sb.append(timesyncConfiguration.getUpdateInterval());
		return sb.toString();
	}

	private String constructMessage(MSPConfiguration mspConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(mspConfiguration.getHost()).append('\u0000');
		sb.append(mspConfiguration.getPort()).append('\u0000');
		sb.append(mspConfiguration.getUsername()).append('\u0000');
		// The password is part of the message, so changing only the password counts as a change.
		sb.append(mspConfiguration.getPassword()).append('\u0000');
		sb.append(mspConfiguration.getPath()).append('\u0000');
		sb.append(mspConfiguration.isEnabled()).append('\u0000');
		sb.append(mspConfiguration.getUploadInterval());
		return sb.toString();
	}

	private String constructMessage(BroadcastConfiguration broadcastConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(broadcastConfiguration.isBroadcastEnabled());
		sb.append(broadcastConfiguration.getBroadcastPort());
		sb.append(broadcastConfiguration.getTimeIntervalInMinutes());
		return sb.toString();
	}

	private String constructMessage(LoggingConfiguration loggingConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(loggingConfiguration.getSocketAppenderPort());
		sb.append(loggingConfiguration.getSocketRemoteAddress());
		sb.append(loggingConfiguration.isSocketAppenderEnabled());
		// getLogLevel() must not be null here, or toString() throws NullPointerException.
		sb.append(loggingConfiguration.getLogLevel().toString());
		return sb.toString();
	}

	private String constructMessage(ClientVPNConfiguration vpnConfiguration) {
		final StringBuilder sb = new StringBuilder();
		sb.append(vpnConfiguration.isEnabled());
		sb.append(vpnConfiguration.getDevice());
		sb.append(vpnConfiguration.getProtocol());
		sb.append(vpnConfiguration.getRemoteAddress());
		sb.append(vpnConfiguration.getRemotePort());
		sb.append(vpnConfiguration.getCa());
		sb.append(vpnConfiguration.getCert());
		sb.append(vpnConfiguration.getKey());
		sb.append(vpnConfiguration.getLogLevel());
		sb.append(vpnConfiguration.getConnectionType());

		// Options are appended in list order with no separator. Reordering the options counts as a
		// change.
		for (String additionalOption : vpnConfiguration.getAdditionalOptions()) {
			sb.append(additionalOption);
		}

		// The iptables subclass also contributes its prerouting destination. It can therefore
		// differ from a plain configuration that has the same other fields.
		if(vpnConfiguration instanceof ClientVPNIptablesConfiguration) {
			sb.append(((ClientVPNIptablesConfiguration) vpnConfiguration).getPreroutingDestination());
		}

		// Two configurations whose ca, cert and key values match but whose checksums differ still
		// count as changed.
		sb.append(vpnConfiguration.getCaChecksum());
		sb.append(vpnConfiguration.getCertChecksum());
		sb.append(vpnConfiguration.getKeyChecksum());

		return sb.toString();
	}

	private String constructMessage(ProtectionLevelConfiguration protectionLevelConfiguration) {
		// Only the protection level takes part in the comparison.
		return String.valueOf(protectionLevelConfiguration.getProtectionLevel());
	}
}
