/*
 * Discovers Welrilix access points in the background. start opens a broadcast listener on the
 * configured broadcast port and hands received broadcasts to the processor, which feeds the shared
 * holder of discovered access points. search reads that holder and turns each new, non-USB access
 * point into a WelrilixConfigHolder, then marks it as no longer new so that later searches skip
 * it. The listener reference doubles as the running flag: start sets it, and stop or shutdown
 * release it and clear it.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.processing.BroadcastListener;
import at.draverel.esl.server.AutoConfigurationBroadcastProcessor;
import at.draverel.esl.server.DiscoveredAccessPointsHolder;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.discovery.DiscoveryMode;
import at.draverel.esl.server.provisioning.discovery.DiscoveryModule;
import at.draverel.esl.server.provisioning.discovery.SearchResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.net.MalformedURLException;
import java.util.List;

/**
 * Basic discovery module for Welrilix access points.
 */
public class WelrilixDiscoveryModule implements DiscoveryModule {

    private static final ESLLogger logger = ESLLogger.getLogger(WelrilixDiscoveryModule.class);

    /**
     * This is null until start succeeds and null again after stop; isRunning reports running
     * exactly when it is non-null.
     */
    private BroadcastListener listener;
    private AutoConfigurationBroadcastProcessor processor;
    private final ServerStartupSettings serverStartupSettings;
    private final DiscoveredAccessPointsHolder imagoAPs;

    /**
     * Create a new {@link WelrilixDiscoveryModule} instance.
     *
     *
     * @param processor The {@link AutoConfigurationBroadcastProcessor} that processes the received broadcasts.
     * @param discoveredImagoAPs The access points that were discovered.
     * @param serverStartupSettings The ServerStartupSettings that contain the address to bind to.
     */
    WelrilixDiscoveryModule(final AutoConfigurationBroadcastProcessor processor,
                            final DiscoveredAccessPointsHolder discoveredImagoAPs,
                            final ServerStartupSettings serverStartupSettings) {
        this.processor = processor;
        this.imagoAPs = discoveredImagoAPs;
        this.serverStartupSettings = serverStartupSettings;
    }

    @Override
    public void shutdown() {
        this.stop();
    }

    @Override
    public DiscoveryMode getMode() {
        return DiscoveryMode.WORK_IN_BACKGROUND;
    }

    @Override
    public void start() {
        int port = Config.getBroadcastPort();
        try {
            // Without startup settings the bind address is null. An InitializationException is
            // only logged and not rethrown, so callers learn whether listening began only through
            // isRunning.
            listener = new BroadcastListener(processor, port,
                    serverStartupSettings != null ? serverStartupSettings.getBindAddress() : null);
            listener.start();
        } catch (InitializationException e) {
            logger.logException(e);
        }
    }

    @Override
    public SearchResult search() {
        SearchResult result = new SearchResult();

        for (AccessPointInfo apInfo : imagoAPs.getAccessPoints()) {
            // Only access points still flagged as new are reported, and any whose id maps to
            // USB_AP are skipped. Each holder keeps the access point's discovery time.
            if (apInfo.isNew() && AccessPointTypeMapping.getType(apInfo.getAccessPointId()) != AccessPointType.USB_AP) {
                WelrilixConfigHolder temp = new WelrilixConfigHolder(apInfo.getDiscoveryTime());

                temp.getBasicConfig().setApId(apInfo.getAccessPointId());

                // Without a service status, thin mode is set off, and netmask, hostname, outbound
                // mode, TLS and the APC values all stay unset.
                if (apInfo.getServiceStatus() != null) {
                    temp.getBasicConfig().setSubnetMask(apInfo.getServiceStatus().getServiceStatus().getPropertyValue("netmask"));
                    temp.getBasicConfig().setHostname(apInfo.getServiceStatus().getHostname());

                    temp.setThinAPModeEnabled(apInfo.getServiceStatus().isThinAPModeEnabled());
                    // Outbound mode and TLS are copied only in thin mode, and outbound mode is
                    // forced off otherwise. The APC address and port are copied only when outbound
                    // mode is also on.
                    if (temp.getThinAPModeEnabled()) {
                        temp.setOutboundModeEnabled(apInfo.getServiceStatus().isOutboundModeEnabled());
                        temp.setTlsEnabled(apInfo.getServiceStatus().getProtocolTLSEnabled());

                        if (temp.getOutboundModeEnabled()) {
                            temp.setApcAddress(apInfo.getServiceStatus().getApcAddress());
                            temp.setApcPort(apInfo.getServiceStatus().getApcPort());
                        }
                    } else {
                        temp.setOutboundModeEnabled(false);
                    }
                } else {
                    // The channel and auto-config flag below are set whether or not a service
                    // status exists.
                    temp.setThinAPModeEnabled(false);
                }

                temp.getBasicConfig().setWirelessChannel(apInfo.getChannel());

                temp.setAutoConfigEnabled(apInfo.getAutoConfig());

                // The host, SSL flag and port come from parsing the stored address string. If
                // parsing throws MalformedURLException, the holder is dropped and the access point
                // stays new, so it is tried again on the next search.
                try {
                    ServiceAddress serviceAddress = ServiceAddress.fromString(apInfo.getAddress());
                    temp.getBasicConfig().setAddress(serviceAddress.getHost());
                    temp.setIsSslEnabled(serviceAddress.useSSL());
                    temp.getBasicConfig().setPort(serviceAddress.getPort());

                    // The access point is marked not new only after a successful parse, just
                    // before its holder joins the result.
                    apInfo.setNotNew();
                    result.add(temp);
                } catch (MalformedURLException e) {
                    logger.logExceptionIfDebugEnabled(e);
                }
            }
        }
        return result;
    }

    @Override
    public void stop() {
        // A second call finds the listener null and does nothing, so stop and shutdown can both
        // run.
        if (listener != null) {
            listener.shutdown();
            listener = null;
        }
    }

    @Override
    public boolean isRunning() {
        return listener != null;
    }

    @Override
    public List<AccessPointInfo> getDiscoveredAccessPoints() {
        return imagoAPs.getAccessPoints();
    }

    @Override
    public void init(final boolean sslEnabled, final boolean discoveryEnabled) {
        // Only the discovery flag is passed on, into the shared holder of discovered access
        // points.
        imagoAPs.setDiscoveryEnabled(discoveryEnabled);
    }

    @Override
    public void receive(ModuleSpecificSettings settings) {
        // nothing to do here for Welrilix
    }
}
