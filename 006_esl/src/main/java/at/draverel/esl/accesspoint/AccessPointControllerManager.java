/*
 * Builds the access point service for each access point ID and works out the addresses used to
 * reach it, choosing between a USB service, a thin access point managed by the UDP or TCP
 * controller, and a plain HTTP client for thick access points. The constructor starts the shared
 * ImpreciseDateTimeProvider and both controllers, and shutdown stops them again.
 * createAccessPointService records each thin registration in thinAPConfigurations so that
 * removeAccessPoint can hand it back to the controller that owns it. When the web service is not
 * integrated, the address helpers reserve a per-access-point port in thinAPPorts, which
 * innerRemoveAccessPoint releases.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.AccessPointController;
import at.draverel.esl.accesspoint.controller.StandaloneThinAccessPointWebServerConfiguration;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.accesspoint.controller.ThinAccessPointWebServerConfiguration;
import at.draverel.esl.accesspoint.controller.tcp.TCPAccessPointController;
import at.draverel.esl.accesspoint.controller.udp.UDPAccessPointController;
import at.draverel.esl.accesspoint.taskqueue.ImpreciseDateTimeProvider;
import at.draverel.esl.accesspoint.usb.USBAccessPoint;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.certificate.ESLKeyManagerFactory;
import at.draverel.esl.certificate.ESLTrustManager;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.http.ESLServiceHttpServer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpServiceClientConfiguration;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.DefaultTCPTLSConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;

public class AccessPointControllerManager implements AccessPointServiceController {
    public enum AccessPointControllerType {
        UDP, TCP
    }

    /**
     * Remembers which controller a thin configuration was added to, so that innerRemoveAccessPoint
     * removes it from the same controller.
     */
    public class ConfigControllerTypePair {
        private final ThinAccessPointConfiguration config;
        private final AccessPointControllerType type;

        public ConfigControllerTypePair(final ThinAccessPointConfiguration config, final AccessPointControllerType type) {
            this.config = config;
            this.type = type;
        }

        public ThinAccessPointConfiguration getConfig() {
            return config;
        }

        public AccessPointControllerType getType() {
            return type;
        }
    }

    static ESLLogger logger = ESLLogger.getLogger(AccessPointControllerManager.class);

    /**
     * Serial baud rate passed to USBAccessPoint together with the configured serial port and
     * channel.
     */
    private static final int DEFAULT_USB_BAUDRATE = 230400;

    private final TCPAccessPointController tcpAccessPointController;
    private final UDPAccessPointController udpAccessPointController;
    /**
     * Maps access point ID to its reserved service port; values stay distinct because
     * getServicePortForThinAP only stores a port no other entry holds.
     */
    private final Map<Integer, Integer> thinAPPorts = new HashMap<>();
    private final Map<Integer, ConfigControllerTypePair> thinAPConfigurations = new HashMap<>();
    private final ESLServiceHttpServer httpServer;
    private final int listenPort;
    private final boolean useSSL;
    /**
     * The single USB access point service, or null when none exists; createUSBAccessPointService
     * refuses to build a second one.
     */
    private USBAccessPointService usbAccessPointService;

    public AccessPointControllerManager(ESLServiceHttpServer httpServer, int httpListenPort, AccessPointInfoDataset infoDataset, boolean useSSL) throws InitializationException {
        this.httpServer = httpServer;
        this.listenPort = httpListenPort;
        this.useSSL = useSSL;

        // The provider started here is stopped through getInstance() in shutdown, so the two calls
        // must stay paired.
        ImpreciseDateTimeProvider.createAndStart(5);

        // The UDP controller gets the configured local port range; the TCP controller gets TLS
        // settings built from the ESL key managers and a trust manager driven by the Tls* config
        // flags.
        udpAccessPointController = new UDPAccessPointController(true, Config.getLancomInitialLocalPort(), Config.getLancomLastLocalPort(), infoDataset);
        final TrustManager[] trustManagers = {new ESLTrustManager(Config.isTlsStrictVerification(), Config.isTlsVerifyClientCertificates())};
        tcpAccessPointController = new TCPAccessPointController(true, new ServerTCPAPSettings(), new DefaultTCPTLSConfiguration(new ESLKeyManagerFactory().getKeyManagers(), trustManagers));
        usbAccessPointService = null;
    }

    @Override
    public ServiceAddress getServiceAddress(int accessPointId, ServiceAddress serviceAddress, boolean thinModeEnabled) {
        final AccessPointType type = AccessPointTypeMapping.getType(accessPointId);
        // Types that always use the thin controller get the thin address. WELRILIX, USB_AP and
        // SIMULATED get it only when thin mode is on.
        if (type.useThinApController() || ((type == AccessPointType.WELRILIX || type == AccessPointType.USB_AP || type == AccessPointType.SIMULATED) && thinModeEnabled)) {
            // In non-integrated mode this also reserves a port for the ID on the first call; later
            // calls return the same port.
            return getThinAPServiceAddress(accessPointId, serviceAddress);
        } else {
            // Reached for USB_AP only when thin mode is off and the type does not itself use the
            // thin controller.
            if (type == AccessPointType.USB_AP) {
                return getUSBAPServiceAddress(accessPointId, serviceAddress);
            } else {
                return serviceAddress;
            }
        }
    }

    @Override
    public ServiceAddress getManagementAddress(int accessPointId, ServiceAddress serviceAddress) {
        final AccessPointType type = AccessPointTypeMapping.getType(accessPointId);
        // LANCOM access points are managed on port 80 of their own host, keeping the SSL flag of
        // the given address.
        if (type == AccessPointType.LANCOM) {
            return new ServiceAddress(serviceAddress.useSSL(), serviceAddress.getHost(), 80);
        } else {
            if (type == AccessPointType.USB_AP) {
                return getUSBAPServiceAddress(accessPointId, serviceAddress);
            } else {
                return serviceAddress;
            }
        }
    }

    /**
     * Routes by type and thin mode: USB_AP without thin mode gets the single USB service. If the
     * controller is enabled, LANCOM without thin mode and SIMULATED_THIN_AP go to UDP, and
     * SIMULATED in thin mode goes to TCP. Any other thin-mode WELRILIX, USB_AP, SIMULATED or
     * LANCOM falls through to TCP, and everything else gets an HTTP client. Only the UDP branch
     * forwards isPermanentlyOffline; the TCP branches pass false.
     */
    @Override
    public AccessPointService createAccessPointService(int accessPointId, ServiceAddress serviceAddress, boolean isPermanentlyOffline, final boolean isThinModeEnabled)
            throws InitializationException {
        final AccessPointService result;
        final AccessPointType type = AccessPointTypeMapping.getType(accessPointId);

        if (type == AccessPointType.USB_AP && !isThinModeEnabled) {
            // The web server configuration's port comes from the USB address, which in
            // non-integrated mode is the port reserved for this ID.
            result = createUSBAccessPointService(accessPointId, serviceAddress, getWebServerConfiguration(getUSBAPServiceAddress(accessPointId, serviceAddress).getPort(), accessPointId));
        } else {
            if (type.supportsThinAp()) {
                final ServiceAddress thinAPServiceAddress = getThinAPServiceAddress(accessPointId, serviceAddress);
                int port = thinAPServiceAddress.getPort();

                int remotePort = serviceAddress.getPort();
                String remoteAddress = serviceAddress.getHost();

                // With the controller disabled, thin-capable types skip this block and reach the
                // thin-mode check below.
                if (Config.isAccessPointControllerEnabled()) {
                    if ((type == AccessPointType.LANCOM && !isThinModeEnabled) || type == AccessPointType.SIMULATED_THIN_AP) {
                        //UDP
                        final ThinAccessPointConfiguration configuration = new ThinAccessPointConfiguration(accessPointId, getWebServerConfiguration(port, accessPointId), remoteAddress, remotePort, isPermanentlyOffline);
                        return innerCreateAccessPointService(udpAccessPointController, accessPointId, configuration);
                    } else if (isThinModeEnabled && type == AccessPointType.SIMULATED) {
                        //TCP
                        final ThinAccessPointConfiguration configuration = new ThinAccessPointConfiguration(accessPointId, getWebServerConfiguration(port, accessPointId), remoteAddress, remotePort, false);
                        return innerCreateAccessPointService(tcpAccessPointController, accessPointId, configuration);
                    }
                }
            }
            // Catches thin-mode types not handled above, for example LANCOM in thin mode, or any
            // of these when the controller is disabled.
            if (isThinModeEnabled && (type == AccessPointType.WELRILIX || type == AccessPointType.USB_AP || type == AccessPointType.SIMULATED || type == AccessPointType.LANCOM)) {
                final ServiceAddress thinAPServiceAddress = getThinAPServiceAddress(accessPointId, serviceAddress);

                int port = thinAPServiceAddress.getPort();
                int remotePort = serviceAddress.getPort();
                String remoteAddress = serviceAddress.getHost();
                final ThinAccessPointConfiguration configuration = new ThinAccessPointConfiguration(accessPointId, getWebServerConfiguration(port, accessPointId), remoteAddress, remotePort, false);
                return innerCreateAccessPointService(tcpAccessPointController, accessPointId, configuration);
            } else {
                // Thick access points are not registered in thinAPConfigurations, so
                // innerRemoveAccessPoint finds nothing for them.
                logger.debug("Creating service client for thick AP %d", accessPointId);
                result = new AccessPointServiceClient(accessPointId, serviceAddress, getHttpConfiguration());
            }
        }
        return result;
    }

    /**
     * Wraps any construction failure in InitializationException; the field is only set once the
     * USBAccessPointService has been built.
     */
    private AccessPointService createUSBAccessPointService(int accessPointId, ServiceAddress serviceAddress, ThinAccessPointWebServerConfiguration webServerConfiguration) throws InitializationException {
        if (usbAccessPointService != null) {
            throw new InitializationException("Only one USB access point instance allowed");
        }
        try {
            final ServiceAddress usbServiceAddress = getUSBAPServiceAddress(accessPointId, serviceAddress);
            usbAccessPointService = new USBAccessPointService(usbServiceAddress, new USBAccessPoint(Config.getUsbAccessPointSerialPort(), DEFAULT_USB_BAUDRATE, AccessPointType.USB_AP.getDefaultPort(), accessPointId, Config.getUsbAccessPointChannel(), "data/firmware/firmware.xml", webServerConfiguration));
            return usbAccessPointService;
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Adds the configuration to the controller only if no instance for it is running, then looks
     * the new access point up in that controller's model to return its service. The pair is stored
     * so removal can reach the right controller later.
     */
    private AccessPointService innerCreateAccessPointService(AccessPointController controller, int accessPointId, ThinAccessPointConfiguration configuration) throws InitializationException {
        if (!controller.isRunning(configuration)) {
            controller.addAccessPoint(configuration);

            logger.debug("Creating service client for thin AP %d", accessPointId);
            if (controller instanceof UDPAccessPointController) {
                thinAPConfigurations.put(accessPointId, new ConfigControllerTypePair(configuration, AccessPointControllerType.UDP));
                return ((UDPAccessPointController) controller).getModel().getAccessPoint(configuration).getAccessPointService();
            } else {
                thinAPConfigurations.put(accessPointId, new ConfigControllerTypePair(configuration, AccessPointControllerType.TCP));
                return ((TCPAccessPointController) controller).getModel().getAccessPoint(configuration).getAccessPointService();
            }
        } else {
            throw new InitializationException(
                    "Cannot start access point controller instance for access point %d. An instance for address %s is already running.", accessPointId, configuration.getRemoteAddress());
        }
    }

    /**
     * In integrated mode the handlers are mounted under /ap/<id> on the shared HTTP server at
     * listenPort and the port argument is ignored; otherwise a standalone server listens on that
     * port.
     */
    private ThinAccessPointWebServerConfiguration getWebServerConfiguration(final int port, final int accessPointId) {
        if (Config.isAccessPointControllerIntegratedWebservice()) {
            return new IntegratedThinAPWebServerConfiguration(accessPointId, httpServer, listenPort);
        } else {
            return new StandaloneThinAccessPointWebServerConfiguration(port);
        }
    }

    @Override
    public HttpServiceClientConfiguration getHttpConfiguration()
            throws InitializationException {
        // Used for thick access point clients; it reads the Ssl* config flags, while the TCP
        // controller built in the constructor uses the Tls* flags.
        return HttpServiceClientConfiguration.createConfiguration(
                null,
                new ESLTrustManager(Config.isSslStrictVerification(), Config.isSslClientCertificates()),
                new ESLKeyManagerFactory().getKeyManagers(),
                Config.isSslHostnameVerification()
        );
    }

    /**
     * Integrated mode shares listenPort and tells access points apart by path, for example ID 7
     * gives "/ap/7/". Otherwise each access point gets its own reserved port and no path.
     */
    private ServiceAddress getThinAPServiceAddress(int accessPointId, ServiceAddress serviceAddress) {
        if (Config.isAccessPointControllerIntegratedWebservice()) {
            return new ServiceAddress(useSSL, getAccessPointControllerHostname(), listenPort, "admin", Config.getAccessPointAdministrationPassword(), String.format("/ap/%d/", accessPointId));
        } else {
            return new ServiceAddress(useSSL, getAccessPointControllerHostname(), getServicePortForThinAP(accessPointId, serviceAddress), "admin", Config.getAccessPointAdministrationPassword());
        }
    }

    /**
     * Builds the same address as getThinAPServiceAddress, so a USB access point shares the per-ID
     * port reservation.
     */
    private ServiceAddress getUSBAPServiceAddress(int accessPointId, ServiceAddress serviceAddress) {
        if (Config.isAccessPointControllerIntegratedWebservice()) {
            return new ServiceAddress(useSSL, getAccessPointControllerHostname(), listenPort, "admin", Config.getAccessPointAdministrationPassword(), String.format("/ap/%d/", accessPointId));
        } else {
            return new ServiceAddress(useSSL, getAccessPointControllerHostname(), getServicePortForThinAP(accessPointId, serviceAddress), "admin", Config.getAccessPointAdministrationPassword());
        }
    }

    /**
     * A configured "localhost" is replaced by the machine's IP address so that remote peers can
     * reach it; if that lookup fails, "localhost" is returned after logging.
     */
    private String getAccessPointControllerHostname() {
        if (Config.getAccessPointControllerHostname().equals("localhost")) {
            try {
                return new EnvironmentProperties(false, true, true, true).getIPAddress();
            } catch (InitializationException exc) {
                logger.debug("Could not parse hostname for access point service instance: %s", exc.getMessage());
            }
        }
        return Config.getAccessPointControllerHostname();
    }

    /**
     * Scans from the first configured port up to first + size, which is size + 1 candidates, while
     * at most size ports are taken, so a free one is always found. Example: first port 9000 and
     * reservations {1→9000, 2→9002} check 9000 to 9002 and give 9001 to the new ID.
     */
    private int getServicePortForThinAP(int accessPointId, ServiceAddress serviceAddress) {
        if (!thinAPPorts.containsKey(accessPointId)) {
            for (int port = Config.getAccessPointControllerFirstPort(); port <= Config.getAccessPointControllerFirstPort() + thinAPPorts.size(); port++) {
                boolean portFound = false;
                portFound = thinAPPorts.containsValue(port);

                if (!portFound) {
                    thinAPPorts.put(accessPointId, port);
                    break;
                }
            }
        }
        return thinAPPorts.get(accessPointId);
    }

    @Override
    public void removeAccessPoint(int accessPointId) {
        final AccessPointType type = AccessPointTypeMapping.getType(accessPointId);
        // UDP types never hold the USB service, so they go straight to the thin removal path.
        if (type.isUdp()) {
            innerRemoveAccessPoint(accessPointId);
        } else {
            if (type == AccessPointType.USB_AP) {
                // A USB_AP added in thin mode was registered with the TCP controller rather than
                // as the USB service, so it takes the thin removal path.
                if (usbAccessPointService != null) {
                    usbAccessPointService.shutdown();
                    usbAccessPointService = null;
                } else {
                    innerRemoveAccessPoint(accessPointId);
                }
            } else {
                innerRemoveAccessPoint(accessPointId);
            }
        }
    }

    /**
     * Does nothing for IDs with no recorded thin configuration, such as thick access points;
     * otherwise it frees the reserved port and removes the configuration from its controller.
     */
    private void innerRemoveAccessPoint(int accessPointId) {
        final ConfigControllerTypePair pair = thinAPConfigurations.get(accessPointId);
        if (pair != null) {
            if (thinAPPorts.containsKey(accessPointId)) {
                thinAPPorts.remove(accessPointId);
            }
            if (pair.type == AccessPointControllerType.UDP) {
                udpAccessPointController.removeAccessPoint(pair.config);
                thinAPConfigurations.remove(accessPointId);
            } else {
                tcpAccessPointController.removeAccessPoint(pair.config);
                thinAPConfigurations.remove(accessPointId);
            }
        }
    }

    @Override
    public void shutdown() {
        logger.info("Shutting down access point controller");
        // Stops both controllers and any USB service before the date-time provider started in the
        // constructor.
        udpAccessPointController.shutdown();
        tcpAccessPointController.shutdown();
        if (usbAccessPointService != null) {
            usbAccessPointService.shutdown();
        }
        ImpreciseDateTimeProvider.getInstance().shutdown();
    }
}
