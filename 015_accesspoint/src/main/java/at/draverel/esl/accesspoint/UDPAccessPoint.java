/*
 * Builds and runs a thin access point whose radio is reached over UDP. The constructor wires a
 * configuration manager, system attributes, a request queue and an AccessPoint. It then starts an
 * HTTP server, a periodic executor for housekeeping tasks and a slot-pipeline processing thread,
 * and creates the UDP wireless transmitter and the ThinAccessPointService that exposes the access
 * point to the server. Incoming datagrams go to receivedMessage: a channel info reply sets the
 * firmware version and wireless channel, and only after that are slot requests passed to the
 * transmitter. Components that need stopping are collected in a set and shut down together, also
 * when construction fails part-way.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.accesspoint.controller.UDPBackendControl;
import at.draverel.esl.accesspoint.controller.UDPConfigurationStorage;
import at.draverel.esl.accesspoint.controller.UDPSystemAttributes;
import at.draverel.esl.accesspoint.http.AccessPointHttpServer;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.mode.AccessPointThinMode;
import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.util.HashSet;
import java.util.Set;

/**
 * Main class to run the thin access point via a UDP connection.
 */
public class UDPAccessPoint implements Shutdownable, AccessPointIF
{
   static ESLLogger logger = ESLLogger.getLogger(UDPAccessPoint.class);

   private final ThinAccessPointConfiguration configuration;

   private final UDPConfigurationStorage configurationStorage;

   private final UDPWirelessTransmitter wirelessTransmitter;

   private final AccessPointModule accessPointModule;

   /**
    * Collects the module, the processing thread and the transmitter as each is created, so
    * shutdown stops only what has been built so far.
    */
   private final Set<Shutdownable> shutdownables = new HashSet<Shutdownable>();

   /**
    * When true, an AP-ID mismatch in a channel info reply is not logged.
    */
   private final boolean ignoreAccessPointId;

   private final ThinAccessPointDataListener accessPointDataListener;

   private final AccessPointService thinAccessPointService;

   /**
    * Set only at the end of a successful constructor and cleared by shutdown; volatile so
    * isRunning sees changes made on other threads.
    */
   private volatile boolean running = false;

   /**
    * Gates slot requests in receivedMessage; stays false until a channel info reply has carried a
    * recognised firmware version and channel.
    */
   private boolean receivedFirmwareVersion;

   /**
    * Default constructor.
    * 
    * @param configuration
    *           the configuration of the UDPAccessPoint
    * @param forwarder
    *           the forwarder passed on to the wireless transmitter
    * @throws InitializationException
    *            if any error occurs during the initialization
    */
   public UDPAccessPoint(ThinAccessPointConfiguration configuration, AccessPointMessageForwarder forwarder) throws InitializationException
   {
      this(configuration, forwarder, false);
   }

   /**
    * Extended constructor.
    * 
    * @param configuration
    *           the configuration of the UDPAccessPoint
    * @param forwarder
    *           the forwarder passed on to the wireless transmitter
    * @param ignoreAccessPointId
    *           whether or not the configured ID should be ignored
    * @throws InitializationException
    *            if any error occurs during the initialization
    */
   public UDPAccessPoint(ThinAccessPointConfiguration configuration, AccessPointMessageForwarder forwarder, boolean ignoreAccessPointId) throws InitializationException
   {
      this.ignoreAccessPointId = ignoreAccessPointId;
      this.receivedFirmwareVersion = false;
      try
      {
         this.configuration = configuration;
         this.configurationStorage = new UDPConfigurationStorage(configuration);

         Info info = Info.load(AccessPointIF.class);
         AccessPointBackendControl backendControl = new UDPBackendControl();
         AccessPointConfigurationManager configurationManager = new AccessPointConfigurationManager(backendControl, configurationStorage);
         // Auto-configuration is turned off for this access point.
         configurationManager.setAutoConfiguration(AutoConfiguration.DISABLED);
         AccessPointSystemAttributes systemAttributes = new UDPSystemAttributes(configuration.getAccessPointId());
         AccessPointRuntimeConfiguration runtimeConfiguration = new AccessPointRuntimeConfiguration(info, configuration.getRemotePort(), systemAttributes.getDeviceMode(),
               false, false);

         RequestQueue requestQueue = new RequestQueue();

         // The same RequestQueue goes to the AccessPoint, the HTTP server, TimeoutUpdateTasks and
         // the ThinAccessPointService, so requests queued through the service reach all of them.
         AccessPoint accessPoint = new AccessPoint(configurationManager, systemAttributes, runtimeConfiguration, requestQueue, true, false);

         this.accessPointDataListener = ThinAccessPointDataListener.createForUDPAccessPoint(accessPoint, configurationManager, systemAttributes,
               runtimeConfiguration);

         // The service-status listener is told about changes to the update task queue.
         requestQueue.registerUpdateTaskQueueListener(accessPointDataListener.getServiceStatusListener());

         DefaultPeriodicTasksExecutor taskExecutor = new DefaultPeriodicTasksExecutor()
         {
            @Override
            public long getReloadTime()
            {
               // Overrides the reload time to 10000 for the executor that runs all the tasks added
               // below.
               return 10000;
            }
         };

         taskExecutor.addProcessingTask(new AccessPointMSPStatusTask(accessPointDataListener, configurationManager));
         taskExecutor.addProcessingTask(new SendBroadcastTask(accessPointDataListener, configurationManager, systemAttributes, runtimeConfiguration));
         taskExecutor.addProcessingTask(new TimeoutUpdateTasks(accessPointDataListener, requestQueue));
         taskExecutor.addProcessingTask(new TimeoutLabelEvents(accessPointDataListener));
         taskExecutor.addProcessingTask(new TimeoutWakeupStatisticsListenerTask(accessPointDataListener.getWakeupStatisticsListener()));
         taskExecutor.addProcessingTask(new UpdateServiceStatusTask(accessPointDataListener));
         taskExecutor.addProcessingTask(new UpdateRegisteredLabelDocumentTask(accessPointDataListener.getServiceStatusListener()));

         AccessPointHttpServer httpServer =
               new AccessPointHttpServer(accessPoint, AccessPointMode.createOnServer(true, AccessPointThinMode.UDP), accessPointDataListener, requestQueue, backendControl,
                     configurationManager, systemAttributes, runtimeConfiguration, null);
         // The pipeline is created with 16 and shared by the module, the processing thread and the
         // transmitter.
         SlotPipeline slotPipeline = new SlotPipeline(16);
         this.accessPointModule = new AccessPointModule(slotPipeline, accessPoint, taskExecutor, httpServer);
         shutdownables.add(accessPointModule);

         // The HTTP server and executor are started before the processing thread and transmitter
         // exist; a failure after this point reaches the catch blocks, which shut down whatever
         // was already registered.
         configuration.getServerConfiguration().startServer(httpServer);
         taskExecutor.start();

         SlotPipelineProcessing slotPipelineProcessing = new SlotPipelineProcessing(accessPoint, slotPipeline);
         slotPipelineProcessing.startProcessingThread();
         shutdownables.add(slotPipelineProcessing);
         // A JVM shutdown hook also stops the processing thread if the process exits without
         // shutdown() being called.
         Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(slotPipelineProcessing));

         // The transmitter needs both the pipeline and its processing thread, so it can only be
         // built after both exist.
         this.wirelessTransmitter = new UDPWirelessTransmitter(slotPipeline, slotPipelineProcessing, accessPoint, configuration.getAccessPointId(), forwarder, new SlotIdReaderStrategy(accessPoint));
         shutdownables.add(wirelessTransmitter);

         // we don't know the version at the start. It will be set later in receivedMessage(...)
         updateInformation(Version.UNDEFINED, configurationStorage.getWirelessChannel());

         EnvironmentProperties environmentProperties = new EnvironmentProperties(false);
         // The service gets no remote address, so its queryServiceStatus never asks an access
         // point over HTTP.
         thinAccessPointService = new ThinAccessPointService(configuration.getServerConfiguration().createServiceAddress(false, environmentProperties.getIPAddress()),
               null, accessPoint, accessPointDataListener, requestQueue, AccessPointProtocol.THIN_UDP);
         this.running = true;
      }
      catch (InitializationException exc)
      {
         // Components registered so far are shut down before the exception is rethrown; any other
         // exception is wrapped in InitializationException.
         shutdown();
         throw exc;
      }
      catch (Exception exc)
      {
         shutdown();
         throw new InitializationException(exc);
      }
   }

   /*                                                 *\
    ***** *****     shutdown and running      ***** *****
   \*                                                 */

   /** {@inheritDoc} */
   @Override
   public void shutdown()
   {
      // A HashSet gives no defined order for stopping components; running is cleared only after
      // all of them have been called.
      for (Shutdownable shutdownable : shutdownables)
         shutdownable.shutdown();
      running = false;
   }

   @Override
   public boolean isRunning()
   {
      return running;
   }

   /**
    * Handles a received UDP packet: slot requests are passed to the wireless transmitter, channel info replies update
    * the firmware version and wireless channel.
    * 
    * @param packet
    *           the DatagramPacket that contains the message
    * @param forwarder
    *           the message forwarder (not used here)
    * @param toSend
    *           flag passed on to the wireless transmitter
    * @throws Exception
    *            no need to catch the specific implementation for an API
    */
   public void receivedMessage(DatagramPacket packet, AccessPointMessageForwarder forwarder, boolean toSend) throws Exception
   {
      FrameInputStream stream = null;
      try
      {
         // Only the leading bytes are parsed: a length byte, a header byte and, for channel info
         // replies, the fields that follow.
         stream = new FrameInputStream(new ByteArrayInputStream(packet.getData()));

         final int length = stream.readByte();
         final int header = stream.readByte();
         // A length byte of 174 marks a slot request whatever the header; such packets are dropped
         // until receivedFirmwareVersion is set.
         if (length == 174)
         {
            if (receivedFirmwareVersion)
            {
               wirelessTransmitter.receivedMessage(packet, toSend);
            }
            else
            {
               logger.info("Received packet (Slot-request) before firmware version was set, ignoring packet.");
            }
         }
         else if (length == 7 && header == 173)
         {
            // channel info reply: AP-ID, firmware version and wireless channel
            int accessPointId = stream.read32BitWord();
            // The version byte and channel byte follow the 32-bit AP-ID; either may map to null,
            // in which case nothing is updated below.
            Version firmwareVersion = Version.fromByte(stream.readByte());
            WirelessChannel channel = WirelessChannel.getFromId(stream.readByte());

            if (logger.isDebugEnabled())
            {
               logger.debug("Received valid UDP packet from %s", packet.getAddress().toString());
               logger.debug("accessPointId = %d", accessPointId);
               logger.debug("firmwareVersion = %s", firmwareVersion);
               logger.debug("channel = %s", channel);
            }

            if (!ignoreAccessPointId)
            {
               // A mismatched ID is only logged; the version and channel from the packet are still
               // applied.
               if (accessPointId != configuration.getAccessPointId())
               {
                  logger.warn("Received AP-ID does not match configured AP-ID (received: %d, configured: %d)", accessPointId, configuration.getAccessPointId());
               }
            }

            // Only when both values are recognised do they replace the UNDEFINED version set in
            // the constructor, after which slot requests are accepted.
            if (firmwareVersion != null && channel != null)
            {
               updateInformation(firmwareVersion, channel);
               receivedFirmwareVersion = true;
            }
         }
         else
         {
            // Any other combination of length and header is logged in decimal and hex and then
            // discarded.
            logger.warn("Received unexpected UDP packet (length = %d (0x%02X), header = %d (0x%02X)", length, length, header, header);
         }
      }
      finally
      {
         // The stream is closed on every path, including when reading throws.
         StreamUtils.close(stream);
      }
   }

   public int getAccessPointId()
   {
      return configuration.getAccessPointId();
   }

   @Override
   public ThinAccessPointConfiguration getConfiguration()
   {
      return this.configuration;
   }

   void updateInformation(Version firmwareVersion, WirelessChannel channel)
   {
      // The firmware version goes to the AccessPoint and the channel to the configuration storage;
      // called from the constructor and from receivedMessage.
      accessPointModule.getAccessPoint().setFirmwareVersion(firmwareVersion);
      configurationStorage.setWirelessChannel(channel);
   }

   public UDPWirelessTransmitter getUDPWirelessTransmitter()
   {
      return this.wirelessTransmitter;
   }

   @Override
   public void setConnectionStatus(ConnectionStatus connectionStatus)
   {
      // Connection status is kept by the data listener, which the service and the periodic tasks
      // also read.
      accessPointDataListener.updateConnectionStatus(connectionStatus);
   }

   public AccessPointService getAccessPointService()
   {
      return this.thinAccessPointService;
   }
}
