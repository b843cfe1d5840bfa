/*
 * Handles discovery broadcasts from access points: processBroadcast parses the XML message, drops
 * it when the access point's main release is newer than this server's, and otherwise builds an
 * admin ServiceAddress from the sender's address and the announced port. updateAccessPointInfo
 * then records the result in the shared DiscoveredAccessPointsHolder and, for access points whose
 * ID maps to WELRILIX, also in an AutoConfigurationAccessPointServiceCache that this processor
 * creates and owns. shutdown releases that cache, so no broadcast should be processed after it.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastMessage;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.processing.BroadcastProcessor;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class AutoConfigurationBroadcastProcessor implements BroadcastProcessor {

    private static ESLLogger logger = ESLLogger.getLogger(AutoConfigurationBroadcastProcessor.class);

    /**
     * Server version; only its main release is used, as the upper bound for the access point
     * versions that are accepted.
     */
    private final Version version;
    private final DiscoveredAccessPointsHolder discoveredAPs;
    private final AccessPointConfigurationXMLSerializer accessPointConfigurationXMLSerializer;
    /**
     * Created in the constructor from the info dataset and shut down by shutdown(); only WELRILIX
     * access points are passed to it.
     */
    private final AutoConfigurationAccessPointServiceCache accessPointClientCache;


    public AutoConfigurationBroadcastProcessor(final Version version,
                                               final AccessPointConfigurationDataset accessPointConfigurationDataset,
                                               final AccessPointInfoDataset accessPointInfoDataset,
                                               final DiscoveredAccessPointsHolder discoveredImagoAPs) throws InitializationException {
        this.version = version;
        this.discoveredAPs = discoveredImagoAPs;
        this.accessPointConfigurationXMLSerializer = new AccessPointConfigurationXMLSerializer();
        this.accessPointClientCache = new AutoConfigurationAccessPointServiceCache(accessPointInfoDataset);
    }

    public void processBroadcast(final String broadcastMessageString, final String accessPointAddress) throws UnsupportedEncodingException, SerializeException, DatasetException, InitializationException {
        logger.debug("Received access point discovery broadcast message from %s: %s", accessPointAddress, broadcastMessageString);

        // The parser reads a stream, so the message text is encoded as UTF-8 bytes first; parse
        // errors propagate to the caller before anything is recorded.
        final BroadcastMessage broadcastMessage = accessPointConfigurationXMLSerializer.parseBroadcastMessageXML(
                new ByteArrayInputStream(broadcastMessageString.getBytes("UTF-8")));

        final int accessPointId = broadcastMessage.getAccessPointId();

        logger.info("Received access point discovery broadcast from access point %d at %s", accessPointId, accessPointAddress);

        // Incompatible access points are only logged and are not added to the discovered set.
        if (!isValidVersionForAutoConfig(broadcastMessage.getVersion())) {
            logger.warn("Version of access point %d not compatible with this servers auto configuration", accessPointId);
            return;
        }

        // The admin connection uses the sender's address together with the port and SSL flag from
        // the message, the fixed user admin and the configured administration password.
        ServiceAddress broadcastServiceAddress = new ServiceAddress(broadcastMessage.isSsl(), accessPointAddress,
                broadcastMessage.getPort(), "admin", Config.getAccessPointAdministrationPassword());

        updateAccessPointInfo(accessPointId, broadcastServiceAddress, broadcastMessage.getVersion(), broadcastMessage.isAutoConfig());
    }

    private void updateAccessPointInfo(final int accessPointId, final ServiceAddress serviceAddress,
                                       final Version version, final boolean autoConfig) throws InitializationException {
        AccessPointInfo accessPointInfo = AccessPointInfo.createDiscovered(accessPointId, serviceAddress, serviceAddress, version, autoConfig);
        discoveredAPs.addDiscoveredAccessPointInfo(accessPointInfo);

        // The type is looked up from the access point ID alone; every compatible access point is
        // recorded as discovered, but only WELRILIX ones also reach the cache.
        if (AccessPointTypeMapping.getType(accessPointId) == AccessPointType.WELRILIX) {
            accessPointClientCache.updateAccessPointInfo(accessPointInfo, serviceAddress);
        }
    }

    private boolean isValidVersionForAutoConfig(final Version accessPointVersion) {
        // Compares main releases only: with a server main release of 5, access points reporting 4
        // or 5 pass and 6 is rejected, whatever the other version parts are.
        return accessPointVersion.getMainRelease() <= version.getMainRelease();
    }

    @Override
    public void shutdown() {
        accessPointClientCache.shutdown();
    }
}
