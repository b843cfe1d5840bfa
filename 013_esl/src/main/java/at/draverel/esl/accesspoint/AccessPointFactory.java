/*
 * Builds and starts an access point module in one of two modes. In thin mode only a basic common
 * data listener is created. In thick mode an AccessPoint, a request queue, a slot pipeline and a
 * full AccessPointDataListener are also built, and the data listener serves as the common
 * listener. Both modes then start a TCP core and register periodic tasks on a single executor.
 * Thick mode also wires the TCP slot channel, its packet processing and the transmitter, and adds
 * more timeout tasks. An HTTP server is bound to the configured port. Outside simulation it is
 * also bound to ports 80 and 443, and a communication daemon logger is started. The executor is
 * started last, after every task has been added and wired.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.http.AccessPointHttpServer;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.mode.AccessPointThinMode;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.accesspoint.tcp.APLocalSettingsReceiver;
import at.draverel.esl.accesspoint.tcp.ControlChannelHandler;
import at.draverel.esl.accesspoint.tcp.InfoPacketHolder;
import at.draverel.esl.accesspoint.tcp.SlotChannelHandler;
import at.draverel.esl.accesspoint.tcp.TCPControlChannelTask;
import at.draverel.esl.accesspoint.tcp.TCPHandleSlotChannelConnectionTask;
import at.draverel.esl.accesspoint.tcp.TCPSlotChannelTask;
import at.draverel.esl.accesspoint.tcp.TCPSlotPipelineProcessing;
import at.draverel.esl.accesspoint.tcp.TCPWirelessTransmitter;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevel;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.certificate.ESLKeyStore;
import at.draverel.esl.certificate.ESLTrustManager;
import at.draverel.esl.certificate.ESLTrustStore;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds no state apart from the logger. Each createAccessPoint call builds a new TCP core and
 * object graph and adds further JVM shutdown hooks.
 */
public class AccessPointFactory {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointFactory.class);

    public AccessPointModule createAccessPoint(final AccessPointBackendControl backendControl,
                                               final ConfigurationStorage<AccessPointConfiguration> configurationStorage,
                                               final AccessPointSystemAttributes systemAttributes,
                                               final AccessPointConfigurationManager configurationManager,
                                               final int port,
                                               final boolean simulated,
                                               final String firmwareFile) throws Exception {

        // The loaded Info is used only to build the runtime configuration below.
        final Info info = Info.load(AccessPoint.class);

        // make sure that all trust stores are applied (except in simulation mode)
        if (!simulated) {
            // In simulation the configured trust stores are not applied, and the key and trust
            // store singletons below are not initialised.
            configurationManager.getTrustStoreConfiguration().apply();
        }

        //initialize ESL certificate key store and trust store for ssl
        if (configurationManager.getWebserviceConfiguration().isSSLEnabled() && !simulated) {
            // The results are ignored; these calls are made only so that both singletons are
            // initialised before any SSL socket factory is built.
            ESLKeyStore.getInstance();
            ESLTrustStore.getInstance();
        }

        final boolean thinApModeEnabled = configurationManager.getThinAPConfiguration().isModeEnabled();
        final int remoteThinAPPort = configurationManager.getThinAPConfiguration().getPort();
        // The same TCP configuration object is shared by the core, the control-channel task and
        // the slot-channel task.
        final TCPCoreConfig tcpConfig = TCPCoreConfig.createAccessPointDefault();

        final AccessPointRuntimeConfiguration runtimeConfiguration =
                new AccessPointRuntimeConfiguration(info, port, systemAttributes.getDeviceMode(), simulated);

        // In thin mode requestQueue, accessPoint, slotPipeline and thickAccessPointListener stay
        // null, and that null is passed on to the HTTP server and the returned module.
        RequestQueue requestQueue = null;
        AccessPointCommonDataListener commonListener = null;
        AccessPointDataListener thickAccessPointListener = null;
        AccessPoint accessPoint = null;
        SlotPipeline slotPipeline = null;
        final TCPCore tcpCore = new TCPCore(tcpConfig);
        ControlChannelHandler controlChannelHandler = null;
        final InfoPacketHolder infoPacketHolder = new InfoPacketHolder();

        if (thinApModeEnabled) {
            commonListener =
                    new AccessPointBasicCommonDataListener(configurationManager, systemAttributes, runtimeConfiguration);
        } else {
            requestQueue = new RequestQueue();
            accessPoint = new AccessPoint(configurationManager,
                    systemAttributes,
                    runtimeConfiguration,
                    requestQueue,
                    false,
                    firmwareFile,
                    false);
            // A single pipeline instance is shared by the slot processing thread and the TCP
            // transmitter built further down.
            slotPipeline = new SlotPipeline(16);

            thickAccessPointListener = new AccessPointDataListener(accessPoint,
                    configurationManager,
                    systemAttributes,
                    runtimeConfiguration);

            // The status updater is also registered with the request queue, in addition to the
            // access point registrations made in the data listener's constructor.
            requestQueue.registerUpdateTaskQueueListener(thickAccessPointListener.getServiceStatusListener());

            // In thick mode commonListener and thickAccessPointListener refer to the same object.
            commonListener = thickAccessPointListener;
        }

        // The control-channel handler is built in both modes and shares the info packet holder
        // with the HTTP server.
        controlChannelHandler =
                new ControlChannelHandler(configurationManager, systemAttributes, runtimeConfiguration, infoPacketHolder);

        // The core is started before any task that uses it is scheduled, and the shutdown hook
        // below stops it when the JVM exits.
        tcpCore.start();

        // stop the TCP core cleanly when the VM shuts down
        Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(tcpCore));

        final DefaultPeriodicTasksExecutor taskExecutor;
        // Anonymous subclass whose only change is a reload time of 10 * 1000 = 10000, which
        // applies to every task added below.
        taskExecutor = new DefaultPeriodicTasksExecutor() {
            @Override
            public long getReloadTime() {
                return 10 * 1000;
            }
        };
        // These three tasks run in both modes and only use the common listener.
        taskExecutor.addProcessingTask(new AccessPointMSPStatusTask(commonListener, configurationManager));
        taskExecutor.addProcessingTask(new SendBroadcastTask(commonListener, configurationManager, systemAttributes,
                runtimeConfiguration));
        taskExecutor.addProcessingTask(new UpdateServiceStatusTask(commonListener));
        final TCPControlChannelTask controlChannelTask =
                new TCPControlChannelTask(systemAttributes.getId(), tcpConfig, tcpCore, remoteThinAPPort,
                        controlChannelHandler, configurationManager);
        // Casts to whichever concrete type the mode branch above created. The else branch can only
        // see an AccessPointDataListener, because those are the only two types assigned. The
        // control-channel task serves as both the channel-status and the daemon-info provider.
        if (commonListener instanceof AccessPointBasicCommonDataListener) {
            ((AccessPointBasicCommonDataListener) commonListener).setChannelStatusProvider(controlChannelTask);
            ((AccessPointBasicCommonDataListener) commonListener).setDaemonInfoProvider(controlChannelTask);
        } else {
            ((AccessPointDataListener) commonListener).setChannelStatusProvider(controlChannelTask);
            ((AccessPointDataListener) commonListener).setDaemonInfoProvider(controlChannelTask);
        }
        taskExecutor.addProcessingTask(controlChannelTask);

        // Tasks and the slot channel below exist only in thick mode, because they need the access
        // point, request queue and pipeline.
        if (!thinApModeEnabled) {
            taskExecutor.addProcessingTask(new TimeoutUpdateTasks(thickAccessPointListener, requestQueue));
            taskExecutor.addProcessingTask(new TimeoutLabelEvents(thickAccessPointListener));
            taskExecutor.addProcessingTask(new TimeoutWakeupStatisticsListenerTask(thickAccessPointListener.getWakeupStatisticsListener()));
            taskExecutor.addProcessingTask(new UpdateRegisteredLabelDocumentTask(thickAccessPointListener.getServiceStatusListener()));
            taskExecutor.addProcessingTask(new TimeoutRoamingTableTask(accessPoint));

            // setup packet processing and TCP packet sending
            final SoftSynchronizer softSynchronizer = new SoftSynchronizer(accessPoint.getAccessPointId());

            final TCPSlotPipelineProcessing slotPipelineProcessing =
                    new TCPSlotPipelineProcessing(accessPoint, slotPipeline, softSynchronizer);
            // The processing thread starts here, before the executor starts, and the shutdown hook
            // on the next line stops it when the JVM exits.
            slotPipelineProcessing.startProcessingThread();
            Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(slotPipelineProcessing));

            final APLocalSettingsReceiver settingsReceiver = new APLocalSettingsReceiver(accessPoint);

            final TCPSlotChannelTask slotChannelTask = new TCPSlotChannelTask(accessPoint.getAccessPointId(), tcpConfig,
                    tcpCore, remoteThinAPPort);

            // The access point is passed in twice, once in each of two constructor roles.
            final TCPWirelessTransmitter tcpWirelessTransmitter =
                    new TCPWirelessTransmitter(slotPipeline, slotPipelineProcessing, softSynchronizer, accessPoint,
                            systemAttributes.getId(), slotChannelTask, accessPoint,
                            new SlotIdReaderStrategy(accessPoint), settingsReceiver);

            final SlotChannelHandler slotChannelHandler =
                    new SlotChannelHandler(systemAttributes.getId(), settingsReceiver, tcpWirelessTransmitter);

            // The slot-channel task had to exist before the transmitter, which needs it. So the
            // handler and the packet destination are set afterwards, which closes the loop between
            // them.
            slotChannelTask.setSlotChannelHandler(slotChannelHandler);
            slotChannelTask.setBinaryPacketDestination(tcpWirelessTransmitter);

            // Shares the request queue with the HTTP server, and handles connections of the
            // slot-channel task added on the next lines.
            final TCPHandleSlotChannelConnectionTask handleSlotConnectionTask =
                    new TCPHandleSlotChannelConnectionTask(requestQueue, slotChannelTask);

            taskExecutor.addProcessingTask(handleSlotConnectionTask);
            taskExecutor.addProcessingTask(slotChannelTask);
        }

        final ProtectionLevel protectionLevel = configurationManager.getPlatformConfiguration().getProtectionLevelConfiguration().getProtectionLevel();

        // In thin mode the server gets a null access point and request queue and the basic
        // listener. A HIGH protection level becomes true for the last argument, and any other
        // level becomes false.
        final AccessPointHttpServer httpServer =
                new AccessPointHttpServer(accessPoint,
                        AccessPointMode.createOnAccessPoint(thinApModeEnabled, AccessPointThinMode.TCP),
                        (thinApModeEnabled) ? commonListener : thickAccessPointListener,
                        requestQueue,
                        backendControl,
                        configurationManager,
                        systemAttributes,
                        runtimeConfiguration,
                        null,
                        infoPacketHolder,
                        protectionLevel == ProtectionLevel.HIGH
                );

        // now try to configure the port for the HTTP and HTTPS server

        if (configurationManager.getWebserviceConfiguration().isDefaultServicePortEnabled() ||
                configurationManager.getWebserviceConfiguration().isDefaultServicePortSSL()) {
            try {
                httpServer.listen(port,
                        configurationManager.getWebserviceConfiguration().isDefaultServicePortSSL(),
                        4,
                        createSSLFactory(
                                configurationManager.getWebserviceConfiguration().isDefaultServicePortSSL(),
                                configurationManager.getSSLConfiguration()),
                        configurationManager.getSSLConfiguration().isVerifyClientCertificates());
            } catch (final Exception exc) {
                // still continue on even if we can not bind to the port here
                logger.warn("Could not create HTTP(S) server on port %d (%s)", port, exc.getMessage());
            }
        }
        // Ports 80 and 443 and the daemon logger on 4561 are used only outside simulation. Each
        // bind failure is logged, so one failed port does not stop the others.
        if (!simulated) {
            if (configurationManager.getWebserviceConfiguration().isHttpPortEnabled()) {
                try {
                    httpServer.listen(80, false, 4, null, false);
                } catch (final Exception exc) {
                    logger.warn("Could not create HTTP server on port 80 (%s)", exc.getMessage());
                }
            }
            if (configurationManager.getWebserviceConfiguration().isHttpsPortEnabled() && !simulated) {
                try {
                    httpServer.listen(443, true, 4,
                            createSSLFactory(true,
                                    configurationManager.getSSLConfiguration()),
                            configurationManager.getSSLConfiguration().isVerifyClientCertificates());
                } catch (final Exception exc) {
                    // in case anything is wrong with the keystore this server might not start
                    logger.warn("Could not create HTTPS server on port 443 (%s)", exc.getMessage());
                }
            }
            final CommunicationDaemonLogger communicationDaemonLogger = new CommunicationDaemonLogger(4561);
            Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(communicationDaemonLogger));
            communicationDaemonLogger.start();
        }
        // Started only after every task has been added and wired, so the first run already sees
        // the full setup.
        taskExecutor.start();

        // In thin mode the module holds a null slot pipeline and a null access point.
        return new AccessPointModule(slotPipeline, accessPoint, taskExecutor, httpServer);
    }

    /**
     * Returns null when useSSL is false. Otherwise it builds a TLS context from the ESL key store,
     * using the key store password system property, and one ESL trust manager that carries the
     * client-certificate verification flag. Its null SecureRandom argument lets the JDK choose the
     * default source.
     */
    private SSLServerSocketFactory createSSLFactory(final boolean useSSL, final SSLConfiguration sslConfiguration)
            throws InitializationException {

        if (useSSL) {
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ESLKeyStore.getInstance().getKeyStore(),
                        System.getProperty("javax.net.ssl.keyStorePassword").toCharArray());

                final X509TrustManager[] trustManagers = {new ESLTrustManager(false, sslConfiguration.isVerifyClientCertificates())};
                sslContext.init(kmf.getKeyManagers(), trustManagers, null);
                return sslContext.getServerSocketFactory();
            } catch (final NoSuchAlgorithmException exc) {
                throw new InitializationException(exc);
            } catch (final KeyManagementException exc) {
                throw new InitializationException(exc);
            } catch (final UnrecoverableKeyException exc) {
                throw new InitializationException(exc);
            } catch (final KeyStoreException exc) {
                throw new InitializationException(exc);
            }
        }
        return null;
    }
}
