/*
 * STAND-IN for an access point device (a device), for the server's and the tools' access point jobs.
 * It is not the project's access point program (those stop at the maker's key) and builds no
 * AccessPoint: it is a plain HTTP service on 127.0.0.1 that answers the /service routes which the
 * access point client (AccessPointServiceClient and its request strategies) and the server's
 * provisioning client (WelrilixAccessPointConfigClient) call, written with the project's own
 * serializers. It has no radio. It keeps what it is sent and reports it back: tasks stay waiting
 * until they are aborted (then CANCELED, which is finished), and only finished tasks are removed, as
 * on the device; the roaming table and configuration show in status.xml; a software update is kept
 * as a file. No label is ever heard, so the assigned and discovered labels and the label events are
 * empty lists.
 *
 *   java -cp 'target/classes:target/lib/*' stubs.accesspoint.AccessPointStandIn --access-point-id 50001 --port 8081 [--version 1.1.0] [--broadcast-port 8000]
 *
 * --version is the software version it reports (the server picks its request strategy by it);
 * without it, the version of this build. --broadcast-port: it sends its discovery broadcast (the
 * device's broadcastMessage) to 127.0.0.1 at that port, at start and then once a minute.
 */
package stubs.accesspoint;

import at.draverel.esl.accesspoint.DefaultInternalRoamingTable;
import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastMessage;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTaskXMLSerializer;
import at.draverel.esl.xml.RoamingTableXMLSerializer;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.esl.xml.TaskIdXMLSerializer;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.BasicHttpRequestHandler;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.NoAuthentication;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.Routes;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.joda.time.DateTime;
import org.w3c.dom.Document;

@Route(route = "/service")
public class AccessPointStandIn implements WebserviceRequestHandler {

    private static final Version BROADCAST_VERSION = Version.fromString("1.0.0");

    private static final String UUID_PATTERN = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}";

    private final int accessPointId;
    private final Version version;
    private final File uploads;

    private final UpdateTaskXMLSerializer xmlUpdateTasks = new UpdateTaskXMLSerializer();
    private final TaskIdXMLSerializer xmlTaskIds = new TaskIdXMLSerializer();
    private final RoamingTableXMLSerializer xmlRoamingTable = new RoamingTableXMLSerializer();
    private final ServiceStatusXMLSerializer xmlServiceStatus = new ServiceStatusXMLSerializer();
    private final AccessPointConfigurationXMLSerializer xmlConfiguration = new AccessPointConfigurationXMLSerializer();
    private final XMLToolkit xmlToolkit = new XMLToolkit();

    private final Map<UUID, ExternalUpdateTask> updateTasks = new LinkedHashMap<UUID, ExternalUpdateTask>();
    private InternalRoamingTable roamingTable = new DefaultInternalRoamingTable();
    private ThinAPConfiguration thinAPConfiguration = new ThinAPConfiguration(false, ThinAPConfiguration.THINAP_DEFAULT_PORT);
    private AccessPointConfiguration configuration;

    public AccessPointStandIn(int accessPointId, Version version, File uploads) throws Exception {
        this.accessPointId = accessPointId;
        this.version = version;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionAccessPointId = parser.accepts("access-point-id").withRequiredArg().ofType(Integer.class).required();
        OptionSpec<Integer> optionPort = parser.accepts("port").withRequiredArg().ofType(Integer.class).required();
        OptionSpec<String> optionVersion = parser.accepts("version").withRequiredArg().ofType(String.class);
        OptionSpec<Integer> optionBroadcastPort = parser.accepts("broadcast-port").withRequiredArg().ofType(Integer.class);
        OptionSet options = parser.parse(args);

        int accessPointId = options.valueOf(optionAccessPointId);
        Version version = options.has(optionVersion) ? Version.fromString(options.valueOf(optionVersion))
                : Info.load(AccessPointStandIn.class).getVersion();
        File uploads = new File(System.getProperty("java.io.tmpdir"), "accesspoint-" + accessPointId);
        uploads.mkdirs();

        final AccessPointStandIn standIn = new AccessPointStandIn(accessPointId, version, uploads);
        BasicHttpServer server = new BasicHttpServer();
        server.register(new BasicHttpRequestHandler(standIn, null, new NoAuthentication(Role.USER), new ExceptionXMLSerializer()));
        server.listen(options.valueOf(optionPort), false, 4, null, false, InetAddress.getByName("127.0.0.1"));
        System.out.format("Access point stand-in %d (version %s) on http://127.0.0.1:%d/service/, uploads in %s%n",
                accessPointId, version, options.valueOf(optionPort), uploads);
        if (options.has(optionBroadcastPort)) {
            final int port = options.valueOf(optionPort);
            final int broadcastPort = options.valueOf(optionBroadcastPort);
            new Timer("broadcast").schedule(new TimerTask() {
                @Override
                public void run() {
                    standIn.sendBroadcast(port, broadcastPort);
                }
            }, 0, 60000);
        }
    }

    /**
     * The discovery broadcast of the device (SendBroadcastTask), to 127.0.0.1 only.
     */
    private void sendBroadcast(int port, int broadcastPort) {
        try (DatagramSocket socket = new DatagramSocket()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            xmlToolkit.transform(new DOMSource(xmlConfiguration.toBroadcastMessageXML(
                    new BroadcastMessage(accessPointId, isAutoConfig(), BROADCAST_VERSION, false, port))), new StreamResult(out));
            byte[] message = out.toByteArray();
            socket.send(new DatagramPacket(message, message.length, InetAddress.getByName("127.0.0.1"), broadcastPort));
        } catch (Exception exc) {
            System.out.format("Failed to send broadcast: %s%n", exc);
        }
    }

    /**
     * As stored on the device (autoconfig.enabled of config/hsqldb/storage.script): on until a
     * configuration says otherwise.
     */
    private synchronized boolean isAutoConfig() {
        return configuration == null || Boolean.TRUE.equals(configuration.getAutoConfiguration().isEnabled());
    }

    @Route(method = HttpRequestMethod.GET, route = "status.xml")
    public synchronized void getServiceStatus(WebserviceRequest request, WebserviceResponse response) throws Exception {
        if (roamingTable.isValid() && roamingTable.isTimedOut(DateTime.now())) {
            roamingTable = new DefaultInternalRoamingTable();
        }
        int waiting = 0;
        int size = 0;
        for (ExternalUpdateTask updateTask : updateTasks.values()) {
            waiting += updateTask.isWaiting() ? 1 : 0;
            size += updateTask.getSize();
        }
        ServiceStatus serviceStatus = new ServiceStatus("Access Point");
        serviceStatus.setProperty("id", Integer.toString(accessPointId));
        serviceStatus.setProperty("version", version.toString());
        serviceStatus.setProperty("build", version.getBuild());
        serviceStatus.setProperty("status", ConnectionStatus.ONLINE.toString());
        serviceStatus.setProperty("time", DateTime.now());
        // the mask of its interface: the configured one, else that of 127.0.0.1
        serviceStatus.setProperty("netmask", configuration != null ? configuration.getNetworkConfiguration().getNetmask() : "255.0.0.0");
        if (configuration != null) {
            serviceStatus.setProperty("hostname", configuration.getNetworkConfiguration().getHostName());
            serviceStatus.setProperty("channel", configuration.getWirelessConfiguration().getChannel() != null
                    ? String.valueOf(configuration.getWirelessConfiguration().getChannel().getChannelId()) : "");
        }
        serviceStatus.setProperty("auto-config", String.valueOf(isAutoConfig()));
        serviceStatus.setProperty("thinap-mode", Boolean.TRUE.equals(thinAPConfiguration.isModeEnabled()));
        serviceStatus.setProperty("outbound-mode", Boolean.TRUE.equals(thinAPConfiguration.isOutboundModeEnabled()));
        if (Boolean.TRUE.equals(thinAPConfiguration.isOutboundModeEnabled())) {
            serviceStatus.setProperty("apc-address", thinAPConfiguration.getApcAddress());
            serviceStatus.setProperty("apc-port", thinAPConfiguration.getApcPort());
        }
        serviceStatus.setProperty("protocol-tls", thinAPConfiguration.isTLSEnabled());
        serviceStatus.setProperty("waiting-tasks", waiting);
        serviceStatus.setProperty("tasks", updateTasks.size());
        serviceStatus.setProperty("task-size", size);
        serviceStatus.setProperty("server-hostname", roamingTable.getRemoteHostName());
        serviceStatus.setProperty("server-address", roamingTable.getRemoteHostAddress());
        serviceStatus.setProperty("roaming-table-valid", roamingTable.isValid());
        serviceStatus.setProperty("labels", roamingTable.getAssignedLabelsCount());
        serviceStatus.setProperty("registered-labels", roamingTable.getRegisteredLabelsCount());
        serviceStatus.setProperty("ping-interval", roamingTable.getPingIntervalInMinutes());
        response.respondDocument(xmlServiceStatus.toXML(serviceStatus), request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.POST, route = "tasks/add.xml")
    public synchronized void addTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
        List<ExternalUpdateTask> received = xmlUpdateTasks.parseXML(request.getBody().getContent());
        for (ExternalUpdateTask updateTask : received) {
            updateTasks.put(updateTask.getTaskId(), updateTask);
        }
        response.respondMessage(String.format("%d update tasks scheduled", received.size()));
    }

    @Routes({@Route(method = HttpRequestMethod.GET, route = "tasks/all.xml"),
             @Route(method = HttpRequestMethod.GET, route = "tasks/finished.xml")})
    public synchronized void getTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
        boolean finishedOnly = request.getUrlBaseName().equals("finished");
        Collection<ExternalUpdateTask> selected = new ArrayList<ExternalUpdateTask>();
        for (ExternalUpdateTask updateTask : updateTasks.values()) {
            if (!finishedOnly || updateTask.isFinished()) {
                selected.add(updateTask);
            }
        }
        response.respondDocument(xmlUpdateTasks.toXML(selected, false), request.isGzipEncodingAccepted());
    }

    @Routes({@Route(method = HttpRequestMethod.GET, route = "tasks/remove/:key.xml", pattern = UUID_PATTERN),
             @Route(method = HttpRequestMethod.POST, route = "tasks/remove.xml")})
    public synchronized void removeTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
        int removed = 0;
        for (UUID taskId : getTaskIds(request)) {
            ExternalUpdateTask updateTask = updateTasks.get(taskId);
            if (updateTask != null && updateTask.isFinished()) {
                updateTasks.remove(taskId);
                removed++;
            }
        }
        response.respondMessage(String.format("Removed %d tasks", removed));
    }

    @Routes({@Route(method = HttpRequestMethod.GET, route = "tasks/abort/:key.xml", pattern = UUID_PATTERN),
             @Route(method = HttpRequestMethod.POST, route = "tasks/abort.xml")})
    public synchronized void abortTasks(WebserviceRequest request, WebserviceResponse response) throws Exception {
        int aborted = 0;
        for (UUID taskId : getTaskIds(request)) {
            ExternalUpdateTask updateTask = updateTasks.get(taskId);
            if (updateTask != null && updateTask.isWaiting()) {
                updateTask.changeStatus(UpdateTaskStatus.CANCELED, null);
                aborted++;
            }
        }
        response.respondMessage(String.format("Aborted %d tasks", aborted));
    }

    /**
     * A GET names one task in its path, a POST sends a list of task ids.
     */
    private List<UUID> getTaskIds(WebserviceRequest request) throws Exception {
        return request.getBody() == null ? Collections.singletonList(UUID.fromString(request.getUrlBaseName()))
                : xmlTaskIds.parseXML(request.getBody().getContent());
    }

    @Routes({@Route(method = HttpRequestMethod.GET, route = "labels/assigned.xml"),
             @Route(method = HttpRequestMethod.GET, route = "labels/lastseenwithinseconds/:key.xml", pattern = "[0-9]+")})
    public void getAssignedLabels(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The seconds in the path are never read, because no label is ever heard; the device would
        // list the labels it saw within that many seconds.
        respondEmptyList("wakeup-statistics", request, response);
    }

    @Routes({@Route(method = HttpRequestMethod.GET, route = "labels/discovered.xml"),
             @Route(method = HttpRequestMethod.GET, route = "labels/accepted/withinseconds/:key.xml", pattern = "[0-9]+")})
    public void getDiscoveredLabels(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The seconds of the accepted route are not read either, and the answer is always the same
        // empty root.
        respondEmptyList("join-requests", request, response);
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/events.xml")
    public void getLabelEvents(WebserviceRequest request, WebserviceResponse response) throws Exception {
        respondEmptyList("events", request, response);
    }

    private void respondEmptyList(String rootName, WebserviceRequest request, WebserviceResponse response) throws Exception {
        Document document = xmlToolkit.newDocument();
        document.appendChild(document.createElement(rootName));
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.POST, route = "labels/assignment.xml")
    public synchronized void setRoamingTable(WebserviceRequest request, WebserviceResponse response) throws Exception {
        String hostAddress = request.getRemoteHost().getHostAddress();
        roamingTable = new DefaultInternalRoamingTable(xmlRoamingTable.parseXML(request.getBody().getContent()),
                accessPointId, request.getRemoteHost().getHostName(), hostAddress);
        response.respondMessage("Roaming table accepted");
    }

    @Route(method = HttpRequestMethod.POST, route = "config/all.xml")
    public synchronized void setConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
        configuration = xmlConfiguration.parseXML(request.getBody().getContent(), thinAPConfiguration);
        response.respondMessage("Configuration updated.");
    }

    @Route(method = HttpRequestMethod.POST, route = "config/thinApMode.xml")
    public synchronized void setThinAPMode(WebserviceRequest request, WebserviceResponse response) throws Exception {
        thinAPConfiguration = xmlConfiguration.parseThinAPModeXML(request.getBody().getContent());
        response.respondMessage("ThinAP mode updated.");
    }

    @Route(method = HttpRequestMethod.POST, route = "config/software/upload.html")
    public void uploadSoftware(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The update is only saved under the uploads folder and never installed, unlike on the
        // device, so status.xml keeps reporting the version given at start.
        File file = new MultipartFileParser().writeFileFromStream(request.getBody(), uploads.getPath());
        if (file != null) {
            response.respondMessage(String.format("Software update %s received", file));
        } else {
            response.respondMessage("Software upload failed.", 400);
        }
    }

    @Override
    public String getRouteFromPattern(String route) {
        return route;
    }
}
