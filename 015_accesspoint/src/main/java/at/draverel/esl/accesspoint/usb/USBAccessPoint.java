/*
 * Starts an access point that talks to its radio over a serial port and runs in thin mode. `main`
 * turns command-line options into constructor arguments, and the constructor builds and wires the
 * whole stack. It creates in-memory configuration, the `AccessPoint` core, a `SlotPipeline`
 * drained by a processing thread, a serial manager feeding that pipeline, a data listener shared
 * by seven periodic tasks, and an HTTP server. The request queue reports to the data listener's
 * service-status listener. The constructor starts the processing thread, the web server and the
 * task executor before returning. `shutdown()` and a JVM shutdown hook both stop the same three
 * components.
 */
package at.draverel.esl.accesspoint.usb;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.AccessPointMSPStatusTask;
import at.draverel.esl.accesspoint.AccessPointModule;
import at.draverel.esl.accesspoint.AccessPointRuntimeConfiguration;
import at.draverel.esl.accesspoint.RequestQueue;
import at.draverel.esl.accesspoint.SendBroadcastTask;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.ThinAccessPointDataListener;
import at.draverel.esl.accesspoint.TimeoutLabelEvents;
import at.draverel.esl.accesspoint.TimeoutUpdateTasks;
import at.draverel.esl.accesspoint.TimeoutWakeupStatisticsListenerTask;
import at.draverel.esl.accesspoint.UpdateRegisteredLabelDocumentTask;
import at.draverel.esl.accesspoint.UpdateServiceStatusTask;
import at.draverel.esl.accesspoint.controller.StandaloneThinAccessPointWebServerConfiguration;
import at.draverel.esl.accesspoint.controller.ThinAccessPointWebServerConfiguration;
import at.draverel.esl.accesspoint.http.AccessPointHttpServer;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.mode.AccessPointThinMode;
import at.draverel.esl.accesspoint.serial.SerialConfigurationManager;
import at.draverel.esl.accesspoint.taskqueue.ImpreciseDateTimeProvider;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.DefaultAccessPointConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.MemoryPlatformStorage;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.net.SocketException;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Used for thin mode!
 *
 */
public class USBAccessPoint implements Shutdownable {

    public static final String APPLICATION_NAME = "Acme USB Access Point";

    public static final String DEVICE_TYPE = "Acme USB Access Point";

    private static final int DEFAULT_TCP_LISTEN_PORT = 8080;

    private static final String DEFAULT_SERIAL_PORT = "COM10";

    private static final int DEFAULT_BAUD_RATE = 230400;

    static {
        ESLLogger.initLogger(true);
        Security.addProvider(new BouncyCastleProvider());
    }

    static ESLLogger logger = ESLLogger.getLogger(USBAccessPoint.class);

    /**
     * Only `access-point-id` is mandatory; every other option falls back to a default. Each
     * startup failure caught below is logged and ends the process with status 1.
     */
    public static void main(String[] args) {
        logger.info("Starting %s", APPLICATION_NAME);

        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionPort = parser.accepts("port").withRequiredArg().ofType(Integer.class);
        OptionSpec<String> optionSerialPort = parser.accepts("serial").withRequiredArg().ofType(String.class);
        OptionSpec<Integer> optionBaudRate = parser.accepts("baud-rate").withRequiredArg().ofType(Integer.class);
        OptionSpec<Integer> optionAccessPointId = parser.accepts("access-point-id").withRequiredArg().ofType(Integer.class);
        OptionSpec<Integer> optionChannel = parser.accepts("channel").withRequiredArg().ofType(Integer.class);
        OptionSpec<Integer> optionWindowSize = parser.accepts("window-size").withRequiredArg().ofType(Integer.class);

        // This parse runs outside the try block, so an unknown option or a non-integer value for
        // an Integer option ends `main` with a joptsimple exception instead of the logged exit-1
        // path.
        OptionSet options = parser.parse(args);

        // The process exits here because without the option `valueOf` would return null, and
        // unboxing it into the int below would throw.
        if (!options.has(optionAccessPointId)) {
            System.out.println("No access point ID specified");
            System.exit(1);
        }

        int accessPointId = options.valueOf(optionAccessPointId);
        int port = (options.has(optionPort)) ? options.valueOf(optionPort) : DEFAULT_TCP_LISTEN_PORT;
        String serialPortName = (options.has(optionSerialPort)) ? options.valueOf(optionSerialPort) : DEFAULT_SERIAL_PORT;
        int baudRate = (options.has(optionBaudRate)) ? options.valueOf(optionBaudRate) : DEFAULT_BAUD_RATE;
        // Null means no channel was given; the constructor then writes no wireless keys, and
        // `windowSize` has no effect.
        Integer channelNumber = (options.has(optionChannel)) ? options.valueOf(optionChannel) : null;
        int windowSize = (options.has(optionWindowSize)) ? options.valueOf(optionWindowSize) : 14;

        try {
            // This is started before the access point is constructed.
            ImpreciseDateTimeProvider.createAndStart(1);
            // The instance is not kept; it lives on through the threads and the shutdown hook it
            // registers. The same `port` value goes to both the runtime configuration and the web
            // server configuration.
            new USBAccessPoint(serialPortName, baudRate, port, accessPointId, channelNumber, windowSize, "firmware.xml", 
                    new StandaloneThinAccessPointWebServerConfiguration(port));
        } catch (PortInUseException exc) {
            logger.error("Serial port %s already in use", serialPortName);
            logger.logExceptionIfDebugEnabled(exc);
            System.exit(1);
        } catch (NoSuchPortException exc) {
            logger.error("Unknown serial port %s", serialPortName);
            logger.logExceptionIfDebugEnabled(exc);
            System.exit(1);
        } catch (SocketException exc) {
            logger.error("Could not create socket: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            System.exit(1);
        } catch (UnsatisfiedLinkError exc) {
            logger.error("Missing native libary: %s", exc.getMessage());
            logger.error("Add -Djava.library.path=<path to native libs> as Java VM argument");
            System.exit(1);
        } catch (InitializationException exc) {
            logger.error("Error during Acme USB Access Point initialization");
            logger.logException(exc);
            System.exit(1);
        } catch (Exception exc) {
            logger.error("Unknown error during startup of Acme USB Access Point. See stack trace for details.");
            logger.logException(exc);
            System.exit(1);
        }
    }

    private final int accessPointId;

    /**
     * A `HashSet` has no defined iteration order, so `shutdown()` does not stop components in the
     * order they were added.
     */
    private final Set<Shutdownable> shutdownables = new HashSet<Shutdownable>();

    private ThinAccessPointDataListener accessPointDataListener;

    private AccessPoint accessPoint;

    private RequestQueue requestQueue;

    /**
     * Uses a window size of 14, the same default `main` applies when the option is absent.
     */
    public USBAccessPoint(String serialPortName, int baudRate, int port, 
            int accessPointId, Integer channelNumber, String firmwareFile, 
            ThinAccessPointWebServerConfiguration webServerConfiguration) throws Exception {
        this(serialPortName, baudRate, port, accessPointId, channelNumber, 14, 
                firmwareFile, webServerConfiguration);
    }

    /**
     * Builds and starts everything; if any step throws, no instance exists. Every field read by
     * the getters is therefore non-null on a constructed object. Each successful construction
     * registers its own JVM shutdown hook.
     */
    public USBAccessPoint(String serialPortName, int baudRate, int port, 
            int accessPointId, Integer channelNumber, int windowSize, 
            String firmwareFile, ThinAccessPointWebServerConfiguration webServerConfiguration) throws Exception {
        this.accessPointId = accessPointId;

        // enable the receive timeout of the serial library
        System.setProperty("serial.receivetimeout", "true");

        // All configuration lives in memory, so nothing persists across restarts; only constructor
        // arguments seed it.
        PlatformStorage accessPointStorage = new MemoryPlatformStorage();
        AccessPointBackendControl backendControl = new MemoryBackendControl();
        DefaultAccessPointConfigurationStorage configurationStorage = new DefaultAccessPointConfigurationStorage(accessPointStorage);
        AccessPointSystemAttributes systemAttributes = new USBAccessPointSystemAttributes(accessPointId);

        // Keys are written only when a channel is given. For example, channel 11 with window size
        // 14 stores `"11"` and `"14"` plus the default FCC power name. Without a channel, none of
        // the three keys is written.
        if (channelNumber != null) {
            accessPointStorage.storeKey("wireless.channel", channelNumber.toString());
            accessPointStorage.storeKey("wireless.windowsize", String.valueOf(windowSize));
            accessPointStorage.storeKey("wireless.max.power", WirelessConfiguration.DEFAULT_FCC_POWER_SETTING.name());
        }

        Info info = Info.load(AccessPoint.class);
        AccessPointConfigurationManager configurationManager = new AccessPointConfigurationManager(backendControl, configurationStorage);
        // The device mode always comes out as `ACCESSPOINT`, because
        // `USBAccessPointSystemAttributes` returns that constant.
        AccessPointRuntimeConfiguration runtimeConfiguration = new AccessPointRuntimeConfiguration(
                info, port, systemAttributes.getDeviceMode(), false, false);
        requestQueue = new RequestQueue();

        SlotPipeline slotPipeline = new SlotPipeline(16);

        accessPoint = new AccessPoint(configurationManager, systemAttributes, runtimeConfiguration, requestQueue, false, firmwareFile, false);

        // The processing thread is already running when the serial manager is built on the same
        // pipeline and processing object.
        SlotPipelineProcessing slotPipelineProcessing = new SlotPipelineProcessing(accessPoint, slotPipeline);
        slotPipelineProcessing.startProcessingThread();

        SerialConfigurationManager serialConfigurationManager = new SerialConfigurationManager(
                slotPipeline, 
                slotPipelineProcessing, 
                accessPoint, 
                serialPortName, 
                baudRate, 
                false);

        accessPointDataListener = ThinAccessPointDataListener.createForUSBAccessPoint(
                accessPoint, 
                configurationManager, 
                systemAttributes, 
                runtimeConfiguration);

        // Registers the same listener instance that `UpdateRegisteredLabelDocumentTask` receives
        // below, so queue updates and that task share its state.
        requestQueue.registerUpdateTaskQueueListener(accessPointDataListener.getServiceStatusListener());

        // The anonymous subclass fixes the reload time at 10000.
        DefaultPeriodicTasksExecutor taskExecutor = new DefaultPeriodicTasksExecutor() {

            @Override
            public long getReloadTime() {
                return 10000;
            }
        };

        // All seven tasks are added before `start()` below and share the one data listener.
        taskExecutor.addProcessingTask(new AccessPointMSPStatusTask(accessPointDataListener, configurationManager));
        taskExecutor.addProcessingTask(new SendBroadcastTask(accessPointDataListener, configurationManager, systemAttributes, runtimeConfiguration));
        taskExecutor.addProcessingTask(new TimeoutUpdateTasks(accessPointDataListener, requestQueue));
        taskExecutor.addProcessingTask(new TimeoutLabelEvents(accessPointDataListener));
        taskExecutor.addProcessingTask(new TimeoutWakeupStatisticsListenerTask(accessPointDataListener.getWakeupStatisticsListener()));
        taskExecutor.addProcessingTask(new UpdateServiceStatusTask(accessPointDataListener));
        taskExecutor.addProcessingTask(new UpdateRegisteredLabelDocumentTask(accessPointDataListener.getServiceStatusListener()));

        // The server gets the serial manager as well as the core, queue and configuration objects,
        // and runs in TCP thin mode.
        AccessPointHttpServer httpServer = new AccessPointHttpServer(
                accessPoint,
                AccessPointMode.createOnServer(false, AccessPointThinMode.TCP), 
                accessPointDataListener, 
                requestQueue, 
                backendControl, 
                configurationManager, 
                systemAttributes, 
                runtimeConfiguration, 
                serialConfigurationManager);

        // The web server starts before the task executor, so HTTP requests can arrive before the
        // first periodic task runs.
        webServerConfiguration.startServer(httpServer);

        taskExecutor.start();

        // Groups the pipeline, core, executor and HTTP server so they are shut down through one
        // object.
        AccessPointModule accessPointModule = new AccessPointModule(
                slotPipeline, 
                accessPoint, 
                taskExecutor, 
                httpServer);

        shutdownables.add(accessPointModule);
        shutdownables.add(slotPipelineProcessing);
        shutdownables.add(serialConfigurationManager);

        // The hook receives the same three objects as the set, so they are shut down on JVM exit
        // even if `shutdown()` is never called.
        Runtime.getRuntime().addShutdownHook(
                new ShutdownableShutdownHook(
                        accessPointModule,
                        slotPipelineProcessing,
                        serialConfigurationManager));
    }

    @Override
    public void shutdown() {
        for (Shutdownable shutdownable : shutdownables) {
            shutdownable.shutdown();
        }
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public ThinAccessPointDataListener getAccessPointDataListener() {
        return accessPointDataListener;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
