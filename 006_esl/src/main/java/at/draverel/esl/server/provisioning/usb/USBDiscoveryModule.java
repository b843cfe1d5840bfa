/*
 * Discovery for USB access points that does no searching of its own. It reads entries from a
 * shared DiscoveredAccessPointsHolder, which this module never adds to, and keeps those whose id
 * maps to the USB type. Lifecycle, settings and init calls do nothing. search turns each new USB
 * entry with a parseable address into a config holder carrying id, channel, host and port. It then
 * marks the entry as not new, so a later search skips it.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.DiscoveredAccessPointsHolder;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.discovery.DiscoveryMode;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.discovery.SearchResult;
import at.draverel.esl.server.provisioning.welrilix.WelrilixConfigHolder;
import at.draverel.toolkit.log.ESLLogger;

import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

public class USBDiscoveryModule implements DiscoveryModule {
    private static final ESLLogger logger = ESLLogger.getLogger(USBDiscoveryModule.class);

    private final DiscoveredAccessPointsHolder imagoAPs;

    USBDiscoveryModule(DiscoveredAccessPointsHolder discoveredImagoAPs) {
        imagoAPs = discoveredImagoAPs;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void receive(ModuleSpecificSettings settings) {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void init(boolean sslEnabled, boolean discoveryEnabled) {

    }

    @Override
    public List<AccessPointInfo> getDiscoveredAccessPoints() {
        // A new list is built on each call, so adding or removing entries leaves the holder's
        // collection as it is; the AccessPointInfo objects themselves are shared.
        LinkedList<AccessPointInfo> newList = new LinkedList<>();
        for (AccessPointInfo apInfo : imagoAPs.getAccessPoints()) {
            if (AccessPointTypeMapping.getType(apInfo.getAccessPointId()) == AccessPointType.USB_AP) {
                newList.add(apInfo);
            }
        }

        return newList;
    }

    @Override
    public DiscoveryMode getMode() {
        return DiscoveryMode.WORK_IN_BACKGROUND;
    }

    @Override
    public SearchResult search() {
        SearchResult result = new SearchResult();

        for (AccessPointInfo apInfo : imagoAPs.getAccessPoints()) {
            if (apInfo.isNew() && AccessPointTypeMapping.getType(apInfo.getAccessPointId()) == AccessPointType.USB_AP) {
                // The holder carries the entry's discovery time.
                WelrilixConfigHolder temp = new WelrilixConfigHolder(apInfo.getDiscoveryTime());

                temp.getBasicConfig().setApId(apInfo.getAccessPointId());
                temp.getBasicConfig().setWirelessChannel(apInfo.getChannel());

                ServiceAddress serviceAddress;
                try {
                    // If the address string is malformed, fromString throws before host or port is
                    // set, so no result is added for that entry.
                    serviceAddress = ServiceAddress.fromString(apInfo.getAddress());
                    temp.getBasicConfig().setAddress(serviceAddress.getHost());
                    temp.getBasicConfig().setPort(serviceAddress.getPort());
                    // Marked not new only after the address parsed. An entry with a malformed
                    // address stays new and is tried again on every search, with the exception
                    // logged only at debug level.
                    apInfo.setNotNew();

                    result.add(temp);
                } catch (MalformedURLException e) {
                    logger.logExceptionIfDebugEnabled(e);
                }
            }
        }

        return result;
    }
}
