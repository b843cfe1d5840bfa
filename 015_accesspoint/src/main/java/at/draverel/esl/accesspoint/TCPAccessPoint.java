/*
 * Builds, wires and starts the parts of one access point that talks over TCP, and stops them again
 * on shutdown. The constructor first creates the configuration manager, AccessPoint, data
 * listener, periodic tasks and HTTP server. It then creates a slot pipeline shared by the module,
 * its processing thread and the wireless transmitter, and finally a reply receiver that feeds
 * incoming packets to that transmitter. Each component that must be stopped goes into a shutdown
 * set; if construction fails, shutdown runs over whatever was added and the error is rethrown as
 * an InitializationException. Afterwards the setters forward status, TLS, channel, window size and
 * provider changes to the data listener or the configuration storage.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.TCPConfigurationStorage;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.accesspoint.controller.UDPBackendControl;
import at.draverel.esl.accesspoint.controller.UDPSystemAttributes;
import at.draverel.esl.accesspoint.controller.tcp.server.APCProviderHolder;
import at.draverel.esl.accesspoint.http.AccessPointHttpServer;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.mode.AccessPointThinMode;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.accesspoint.tcp.AccessPointSettingsReceiver;
import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.accesspoint.tcp.TCPSlotPipelineProcessing;
import at.draverel.esl.accesspoint.tcp.TCPWirelessTransmitter;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashSet;
import java.util.Set;

public class TCPAccessPoint
        implements Shutdownable, AccessPointIF, AccessPointSettingsReceiver {

	private static final ESLLogger            logger = ESLLogger
	        .getLogger(TCPAccessPoint.class);

	private final ThinAccessPointConfiguration configuration;

	/**
	 * Wraps the given configuration and is handed to the configuration manager, so updateChannel
	 * and updateMaxAllowedWindowSize change the same storage the manager reads.
	 */
	private final TCPConfigurationStorage      configurationStorage;

	private final AccessPoint                  accessPoint;

	/**
	 * These three are set once during construction; volatile lets the getters, called from other
	 * threads, see the assigned references.
	 */
	private volatile TCPReplyReceiver          replyReceiver;

	private volatile TCPWirelessTransmitter    wirelessTransmitter;

	private volatile TCPSlotPipelineProcessing slotPipelineProcessing;

	private final AccessPointModule            accessPointModule;

	/**
	 * Components to stop on shutdown, added in the constructor as each is created or started;
	 * shutdown locks on this set while walking it. A HashSet keeps no insertion order, so the stop
	 * order does not follow the order of adding.
	 */
	private final Set<Shutdownable>            shutdownables    = new HashSet<>();

	private ThinAccessPointDataListener        accessPointDataListener;

	private AccessPointService                 thinAccessPointService;

	/**
	 * Becomes true only when the constructor completes and false again after shutdown.
	 */
	private boolean                            running          = false;

	/**
	 * Stays null until setProviderHolder is called.
	 */
	private APCProviderHolder                  providerHolder;

	public TCPAccessPoint(AccessPointConnectionManager connectionManager,
	        ThinAccessPointConfiguration configuration,
	        WirelessChannel wirelessChannel,
	        TCPAccessPointSettings tcpAPSettings) throws InitializationException {

		this.configuration = configuration;

		this.configurationStorage = new TCPConfigurationStorage(configuration);

		try {
			final Info info = Info.load(AccessPointIF.class);

			AccessPointBackendControl backendControl = new UDPBackendControl();
			final AccessPointConfigurationManager configurationManager = new AccessPointConfigurationManager(
			        backendControl, configurationStorage);

			final AccessPointSystemAttributes systemAttributes = new UDPSystemAttributes(
			        configuration.getAccessPointId());

			final AccessPointRuntimeConfiguration runtimeConfiguration = new AccessPointRuntimeConfiguration(
			        info, configuration.getRemotePort(),
			        systemAttributes.getDeviceMode(), false, false);

			RequestQueue requestQueue = new RequestQueue();

			this.accessPoint = new AccessPoint(configurationManager,
			        systemAttributes, runtimeConfiguration, requestQueue, true,
			        true);

			this.accessPointDataListener = ThinAccessPointDataListener
			        .createForTCPAccessPoint(accessPoint, configurationManager,
			                systemAttributes, runtimeConfiguration, tcpAPSettings);

			// The service status listener is registered with the same request queue that the HTTP
			// server and the thin service receive below.
			requestQueue.registerUpdateTaskQueueListener(this.accessPointDataListener
			        .getServiceStatusListener());

			// Runs the processing tasks added below; the anonymous subclass overrides the reload
			// time to 10 * 1000 = 10,000.
			final DefaultPeriodicTasksExecutor taskExecutor = new DefaultPeriodicTasksExecutor() {
				@Override
				public long getReloadTime() {
					return 10 * 1000L;
				}
			};

			taskExecutor.addProcessingTask(new AccessPointMSPStatusTask(
			        accessPointDataListener, configurationManager));
			taskExecutor
			        .addProcessingTask(new SendBroadcastTask(accessPointDataListener,
			                configurationManager, systemAttributes, runtimeConfiguration));
			taskExecutor
			        .addProcessingTask(new TimeoutUpdateTasks(accessPointDataListener,
			                requestQueue));
			taskExecutor
			        .addProcessingTask(new TimeoutLabelEvents(accessPointDataListener));
			taskExecutor.addProcessingTask(new UpdateServiceStatusTask(
			        accessPointDataListener));
			taskExecutor.addProcessingTask(new TimeoutRoamingTableTask(accessPoint));
			taskExecutor.addProcessingTask(new UpdateRegisteredLabelDocumentTask(
			        accessPointDataListener.getServiceStatusListener()));

			final AccessPointHttpServer httpServer = new AccessPointHttpServer(
			        accessPoint,
			        AccessPointMode.createOnServer(true, AccessPointThinMode.TCP),
			        accessPointDataListener, requestQueue, backendControl,
			        configurationManager, systemAttributes, runtimeConfiguration, null);

			// This one pipeline instance is passed to the module, the processing object and the
			// transmitter, so all three share it.
			SlotPipeline slotPipeline = new SlotPipeline(16);
			this.accessPointModule = new AccessPointModule(slotPipeline, accessPoint,
			        taskExecutor, httpServer);
			// Added before the HTTP server starts, so a failure below still stops it.
			shutdownables.add(this.accessPointModule);
			shutdownables.add(new HttpHandlerDeregistrator(httpServer,
			        configuration.getServerConfiguration()));

			// Starting goes through the server configuration, and HttpHandlerDeregistrator stops
			// the server through the same configuration.
			configuration.getServerConfiguration().startServer(httpServer);

			// The periodic tasks begin only once the HTTP server has been started.
			taskExecutor.start();

			// One synchronizer, keyed by this access point's id, is shared by the processing
			// object and the transmitter.
			SoftSynchronizer softSynchronizer = new SoftSynchronizer(
			        accessPoint.getAccessPointId());

			this.slotPipelineProcessing = new TCPSlotPipelineProcessing(accessPoint,
			        slotPipeline, softSynchronizer);
			// Started before the transmitter is built, which takes this processing object as an
			// argument.
			this.slotPipelineProcessing.startProcessingThread();
			shutdownables.add(this.slotPipelineProcessing);

			// Receives accessPoint in two parameter positions and this object as its settings
			// receiver, so the transmitter holds a reference to this access point before the
			// constructor has finished.
			this.wirelessTransmitter = new TCPWirelessTransmitter(slotPipeline,
			        this.slotPipelineProcessing, softSynchronizer, accessPoint,
			        configuration.getAccessPointId(), connectionManager, accessPoint,
			        new SlotIdReaderStrategy(accessPoint), this);

			// Built after the transmitter because it forwards binary packets to it; start launches
			// its own worker thread right away.
			this.replyReceiver = new TCPReplyReceiver(wirelessTransmitter);
			this.replyReceiver.start();

			shutdownables.add(this.replyReceiver);
			shutdownables.add(this.wirelessTransmitter);
			
			// Sets the firmware version to UNDEFINED at start; later calls with a real version
			// replace it.
			this.updateFirmaware(at.draverel.toolkit.Version.UNDEFINED);

			EnvironmentProperties environmentProperties = new EnvironmentProperties(
			        false);

			final ServiceAddress localServiceAddress = configuration
			        .getServerConfiguration().createServiceAddress(false,
			                environmentProperties.getIPAddress());

			ServiceAddress remoteServiceAddress = null;
			// A remote address is built unless thin mode is on and the id maps to SIMULATED; for
			// example, with thin mode off it is built for every type.
			if (!tcpAPSettings.useThinMode() || AccessPointTypeMapping
			        .getType(
			                configuration.getAccessPointId()) != AccessPointType.SIMULATED) {
				// the remote address stays null for simulated access points in thin mode
				remoteServiceAddress = new ServiceAddress(false,
				        configuration.getRemoteAddress(), configuration.getRemotePort());
			}
			// The thin service receives the remote address, which may be null, and is tied to the
			// THIN_TCP protocol.
			thinAccessPointService = new ThinAccessPointService(
			        localServiceAddress, remoteServiceAddress, accessPoint,
			        accessPointDataListener, requestQueue,
			        AccessPointProtocol.THIN_TCP);

			running = true;
		} catch (InitializationException ie) {
			// Stops whatever is already in the shutdown set, then rethrows; other exceptions get
			// the same cleanup and are wrapped into an InitializationException.
			shutdown();
			throw ie;
		} catch (Exception exc) {
			shutdown();
			throw new InitializationException(exc);
		}
	}

	public TCPReplyReceiver getReplyReceiver() {
		return replyReceiver;
	}

	public void setChannelStatusProvider(ChannelStatusProvider channelStatusProvider) {
		accessPointDataListener.setChannelStatusProvider(channelStatusProvider);
	}

	public void setDaemonInfoProvider(DaemonInfoProvider daemonInfoProvider) {
		accessPointDataListener.setDaemonInfoProvider(daemonInfoProvider);
	}

	@Override
	public void shutdown() {
		logger.info("Shuting down TCP AccessPoint.");

		// How long this takes depends on each component's own shutdown; the reply receiver's, for
		// one, waits until its worker thread has left its loop.
		synchronized (shutdownables) {
			for (Shutdownable shutdownable : shutdownables) {
				shutdownable.shutdown();
			}
		}

		running = false;
	}

	@Override
	public ThinAccessPointConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * Delegates to the configuration storage that is shared with the configuration manager.
	 */
	public void updateChannel(WirelessChannel channel) {
		configurationStorage.setWirelessChannel(channel);
	}

	@Override
	public void setConnectionStatus(ConnectionStatus status) {
		accessPointDataListener.updateConnectionStatus(status);
	}

	public void setProtocolUsingTLS(boolean protocolUsingTLS) {
		accessPointDataListener.updateProtocolUsingTLS(protocolUsingTLS);
	}

	public AccessPointService getAccessPointService() {
		return thinAccessPointService;
	}

	public TCPWirelessTransmitter getWirelessTransmitter() {
		return wirelessTransmitter;
	}

	public void updateFirmaware(at.draverel.toolkit.Version firmwareVersion) {
		accessPointModule.getAccessPoint().setFirmwareVersion(firmwareVersion);
	}
	
	/**
	 * Accepts 1 to 14 inclusive: 8 is stored, while 0 or 15 only logs a warning and the stored
	 * size stays as it was.
	 */
	public void updateMaxAllowedWindowSize(int maxAllowedWindowSize) {
		if (maxAllowedWindowSize>0 && maxAllowedWindowSize<=14) {
			logger.info("Setting window size to: %d", maxAllowedWindowSize);
			configurationStorage.setWindowSize(maxAllowedWindowSize);
		} else {
			logger.warn("Got invalid max allowed window size, ignoring it!");
		}
	}
	
	public APCProviderHolder getProviderHolder() {
		return providerHolder;
	}

	/**
	 * The one holder serves as both channel status provider and daemon info provider, so besides
	 * being stored it is forwarded to the data listener in both roles.
	 */
	public void setProviderHolder(APCProviderHolder holderStore) {
		this.providerHolder = holderStore;

		this.setChannelStatusProvider(holderStore);
		this.setDaemonInfoProvider(holderStore);
	}

}
