package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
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

import java.security.NoSuchAlgorithmException;

/**
 * Diese Klasse kann dazu beitragen, die Ã„nderung von Konfigurationen zu verfolgen.
 * Dabei wird bei einem Pruefaufruf einfach der Hashwert (MD5-Checksumme) mit dem vorhergehenden
 * Konfigurationsobjekt verglichen.
 *
 */
public class ConfigurationChangeManager {

    /**
     * Created once and reused for every hash this instance computes.
     */
    private final Digest md5;

    /**
     * Erzeugt eine neue Instanz des Aenderungspruefers.
     *
     * @throws InitializationException Falls es ein Problem bezueglich der Verfuegbarkeit des Hash-Algorithmus gibt.
     */
    public ConfigurationChangeManager() throws InitializationException {
        // Construction fails with an InitializationException when the MD5 digest cannot be
        // created, so a usable instance always has a digest.
        try {
            md5 = new MD5();
        } catch (NoSuchAlgorithmException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Vergleicht die Hashwerte von alten und neuen Objekten und informiert darueber, ob es Aenderungen gegeben hat.
     *
     * @param oldObject Das alte Objekt.
     * @param newObject Das neue Objekt.
     * @param <T> Der Typ der Objekte.
     * @return <code>true</code> Wenn sich etwas geaendert hat, ansonsten <code>false</code>.
     */
    public <T> boolean hasChanged(T oldObject, T newObject) {
        // Null is handled before any hashing. Two nulls count as unchanged, and exactly one null
        // counts as changed, so getMessage never receives null.
        if ((oldObject == null) && (newObject == null)) {
            return false;
        } else if ((oldObject == null) && (newObject != null)) {
            return true;
        } else if ((oldObject != null) && (newObject == null)) {
            return true;
        }
        // Both hashes are built from the current objects on every call and nothing is stored, so
        // the order of appended values only has to match within this class.
        return compareHashes(getHash(oldObject), getHash(newObject));
    }

    private <T> String getHash(T object) {
        return md5.getChecksum(getMessage(object));
    }

    /**
     * This returns true when the hashes differ, which means "changed" rather than "equal".
     */
    private boolean compareHashes(String hash1, String hash2) {
        return !hash1.equals(hash2);
    }

    /*
        Erzeugt fuer jeden unterstuetzten Konfigurationstyp die Nachricht, aus der der Hashwert berechnet wird.
    */

    private <T> String getMessage(T object) {
        String message;
        if (object instanceof AutoConfiguration) {
            message = constructMessage((AutoConfiguration) object);
        } else if (object instanceof WirelessConfiguration) {
            message = constructMessage((WirelessConfiguration) object);
        } else if (object instanceof NetworkConfiguration) {
            message = constructMessage((NetworkConfiguration) object);
        } else if (object instanceof TimesyncConfiguration) {
            message = constructMessage((TimesyncConfiguration) object);
        } else if (object instanceof MSPConfiguration) {
            message = constructMessage((MSPConfiguration) object);
        } else if (object instanceof BroadcastConfiguration) {
            message = constructMessage((BroadcastConfiguration) object);
        } else if (object instanceof LoggingConfiguration) {
            message = constructMessage((LoggingConfiguration) object);
        } else if (object instanceof LowFrequencyDriverConfiguration) {
            message = constructMessage((LowFrequencyDriverConfiguration) object);
        } else if (object instanceof SSLConfiguration) {
            message = constructMessage((SSLConfiguration) object);
        } else if (object instanceof ApplianceWebserviceConfiguration) {
            message = constructMessage((ApplianceWebserviceConfiguration) object);
        } else if (object instanceof WebserviceConfiguration) {
            message = constructWebserviceConfigurationMessage((WebserviceConfiguration) object);
        } else if (object instanceof MultiNetworkInterfaceConfiguration) {
            message = constructMultiNetworkInterfaceMessage((MultiNetworkInterfaceConfiguration) object);
        } else if (object instanceof RemoteSupportConfiguration) {
            message = constructMessage((RemoteSupportConfiguration) object);
        } else if (object instanceof ServiceLevelConfiguration) {
            message = constructMessage((ServiceLevelConfiguration) object);
        } else if (object instanceof TrustStoreConfiguration) {
            message = constructMessage((TrustStoreConfiguration) object);
        } else if (object instanceof ClientVPNConfiguration) {
            message = constructMessage((ClientVPNConfiguration) object);
        } else {
            throw new IllegalArgumentException("Unknown type for change manager");
        }
        return message;
    }

    /**
     * The message is just the flag, for example "true", so only this flag is compared.
     */
    private String constructMessage(final TrustStoreConfiguration trustStoreConfiguration) {
        final StringBuilder sb = new StringBuilder();
        sb.append(trustStoreConfiguration.isUseDefaultTrustStore());
        return sb.toString();
    }

    private String constructMessage(final ServiceLevelConfiguration serviceLevelConfiguration) {
        final StringBuilder sb = new StringBuilder();
        sb.append(serviceLevelConfiguration.getLevel());
        return sb.toString();
    }

    private String constructMessage(RemoteSupportConfiguration remoteSupportConfiguration) {
        final StringBuilder sb = new StringBuilder();
        sb.append(remoteSupportConfiguration.isEnabled());
        return sb.toString();
    }

    private String constructMultiNetworkInterfaceMessage(MultiNetworkInterfaceConfiguration networkConfiguration) {
        final StringBuilder sb = new StringBuilder();

        sb.append(networkConfiguration.getHostName());
        sb.append(networkConfiguration.getNameServer1());
        sb.append(networkConfiguration.getNameServer2());
        sb.append(networkConfiguration.getGateway());

        // The bridge configuration must not be null here, or a NullPointerException is thrown.
        sb.append(networkConfiguration.getBridgeConfiguration().getAddress());
        sb.append(networkConfiguration.getBridgeConfiguration().getNetmask());
        sb.append(networkConfiguration.getBridgeConfiguration().isDhcp());
        sb.append(networkConfiguration.getBridgeConfiguration().isEnabled());

        // Interfaces are appended in list order, so reordering the same entries counts as a
        // change. Each entry's network interface must not be null.
        for (NetworkInterfaceConfigurationEntry entry : networkConfiguration.getInterfaces()) {
            sb.append(entry.getInterfaceName());
            sb.append(entry.getNetworkInterface().getAddress());
            sb.append(entry.getNetworkInterface().getNetmask());
            sb.append(entry.getNetworkInterface().isDhcp());
        }
        return sb.toString();
    }

    private String constructWebserviceConfigurationMessage(WebserviceConfiguration webserviceConfiguration) {
        final StringBuilder sb = new StringBuilder();
        sb.append(webserviceConfiguration.isHttpPortEnabled());
        sb.append(webserviceConfiguration.isHttpsPortEnabled());
        sb.append(webserviceConfiguration.getDefaultServiceState());
        return sb.toString();
    }

    private String constructMessage(ApplianceWebserviceConfiguration webserviceConfiguration) {
        // Starts with the base webservice message and adds the port state. For example, "true",
        // "false" and a default state of "X" followed by a port state of "Y" give "truefalseXY".
        final StringBuilder sb = new StringBuilder(constructWebserviceConfigurationMessage(webserviceConfiguration));
        sb.append(webserviceConfiguration.getWebservicePortState());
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

    private String constructMessage(WirelessConfiguration wirelessConfiguration) {
        final StringBuilder sb = new StringBuilder();
        sb.append(wirelessConfiguration.getMaxRadioOutputPowerLevel());
        sb.append(wirelessConfiguration.getRadioOutputPowerLevel());
        sb.append(wirelessConfiguration.getPayloadSize());
        sb.append(wirelessConfiguration.getWindowSize());
        // A missing channel adds nothing instead of failing, so a null channel is accepted.
        if (wirelessConfiguration.getChannel() != null) {
            sb.append(wirelessConfiguration.getChannel().getChannelId());
        }
        return sb.toString();
    }

    private String constructMessage(NetworkConfiguration networkConfiguration) {
        final StringBuilder sb = new StringBuilder();

        // StringBuilder.append writes "null" for a null String value, so empty fields do not throw
        // here.
        sb.append(networkConfiguration.getHostName());
        sb.append(networkConfiguration.getAddress());
        sb.append(networkConfiguration.getGateway());
        sb.append(networkConfiguration.getNameServer1());
        sb.append(networkConfiguration.getNameServer2());
        sb.append(networkConfiguration.getNetmask());
        sb.append(networkConfiguration.isDhcp());
        return sb.toString();
    }

    /**
     * For example, enabled true, server "ntp1" and interval 60 give "truentp160".
     */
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
        // Unlike the other fields, the log level is dereferenced, so a null log level throws a
        // NullPointerException.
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
        // The option list must not be null. Options are compared in order, so reordering them
        // counts as a change.
        for (String additionalOption : vpnConfiguration.getAdditionalOptions()) {
            sb.append(additionalOption);
        }
        // Only the iptables subtype adds the prerouting destination. This check sits inside the
        // method because getMessage dispatches both types through the ClientVPNConfiguration
        // branch.
        if (vpnConfiguration instanceof ClientVPNIptablesConfiguration) {
            sb.append(((ClientVPNIptablesConfiguration) vpnConfiguration).getPreroutingDestination());
        }
        // The checksums are hashed along with the CA, certificate and key values.
        sb.append(vpnConfiguration.getCaChecksum());
        sb.append(vpnConfiguration.getCertChecksum());
        sb.append(vpnConfiguration.getKeyChecksum());
        return sb.toString();
    }
}
