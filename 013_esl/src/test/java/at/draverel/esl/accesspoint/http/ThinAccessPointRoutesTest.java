/*
 * Starts an HTTP server in TCP thin mode on a free loopback port before each test and shuts it
 * down after each test. The server's own client talks to it. The status listener and configuration
 * manager are shared fields, so tests can refresh the status and inspect the stored configuration
 * directly. One test checks that a configuration sent with admin credentials shows up in the next
 * status. Another checks that a wrong password is refused without storing anything. The last one
 * calls the certificate route with no chain stored and expects an error that names the cause.
 */
package at.draverel.esl.accesspoint.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.AccessPointBasicCommonDataListener;
import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointRuntimeConfiguration;
import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.mode.AccessPointThinMode;
import at.draverel.esl.accesspoint.tcp.InfoPacketHolder;
import at.draverel.esl.accesspoint.usb.MemoryBackendControl;
import at.draverel.esl.accesspoint.usb.USBAccessPointSystemAttributes;
import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.DefaultAccessPointConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.MemoryPlatformStorage;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.info.Info;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The HTTP routes of an access point in thin mode, which builds no AccessPoint, as the server's
 * access point client uses them: status (open) and configuration (admin only).
 */
public class ThinAccessPointRoutesTest {

    /**
     * The same backend control goes to both the configuration manager and the server, so both work
     * on one in-memory backend.
     */
    private final MemoryBackendControl backendControl = new MemoryBackendControl();
    private AccessPointConfigurationManager configurationManager;
    private AccessPointBasicCommonDataListener statusListener;
    private AccessPointHttpServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        configurationManager = new AccessPointConfigurationManager(backendControl, new DefaultAccessPointConfigurationStorage(new MemoryPlatformStorage()));
        USBAccessPointSystemAttributes systemAttributes = new USBAccessPointSystemAttributes(50001);
        AccessPointRuntimeConfiguration runtimeConfiguration = new AccessPointRuntimeConfiguration(Info.load(AccessPoint.class), 8080, null, false);
        statusListener = new AccessPointBasicCommonDataListener(configurationManager, systemAttributes, runtimeConfiguration);
        // The nulls take the place of the parts a thin access point does not build, including the
        // AccessPoint itself.
        server = new AccessPointHttpServer(null, AccessPointMode.createOnAccessPoint(true, AccessPointThinMode.TCP), statusListener, null,
                backendControl, configurationManager, systemAttributes, runtimeConfiguration, null, new InfoPacketHolder(), false);
        // A socket on port 0 gets a free port from the system. It is closed at once so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server listens on loopback only, so the test needs no network interface.
        server.listen(port, false, 2, null, false, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void stopServer() {
        // Shutting down after each test releases the port before the next server starts.
        server.shutdown();
    }

    @Test
    public void theServerReadsTheStatusAndItsConfigurationShowsInIt() throws Exception {
        // These credentials are the administrator's, which the configuration route requires.
        AccessPointServiceClient client = new AccessPointServiceClient(0, new ServiceAddress(false, "127.0.0.1", port, "admin", "admin"));
        // The status is refreshed explicitly before it is queried. The second query shows that a
        // change becomes visible only after this refresh.
        statusListener.updateServiceStatus(false);
        AccessPointServiceStatus status = queryStatus(client);
        assertEquals(50001, status.getAccessPointId());
        // A fresh in-memory storage has no channel configured.
        assertNull(status.getChannel());

        client.sendConfiguration(configurationWithChannel(3));
        statusListener.updateServiceStatus(false);
        // Channel 3 arrives through the HTTP route and appears in the status reported by the
        // server.
        assertEquals(3, queryStatus(client).getChannel().getChannelId());
    }

    @Test
    public void theConfigurationIsRefusedWithoutTheAdministratorsPassword() throws Exception {
        AccessPointServiceClient client = new AccessPointServiceClient(0, new ServiceAddress(false, "127.0.0.1", port, "admin", "wrong"));
        try {
            client.sendConfiguration(configurationWithChannel(3));
            fail("configuration accepted");
        } catch (WebserviceException expected) {
            // The refused request must leave the stored wireless channel unset.
            assertNull(configurationManager.getWirelessConfiguration().getChannel());
        }
    }

    @Test
    public void aMissingTLSCertificateChainIsReportedWithItsCause() throws Exception {
        // The request is made by hand, without the client, so the raw response code and error body
        // can be checked.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/service/config/certificate/thinap/view.xml").openConnection();
        // Basic authentication sends the base64 form of "admin:admin".
        connection.setRequestProperty("Authorization", "Basic " + DatatypeConverter.printBase64Binary("admin:admin".getBytes("UTF-8")));
        // A fresh storage holds no certificate chain, so the view route answers 500.
        assertEquals(500, connection.getResponseCode());
        String answer = IOUtils.toString(connection.getErrorStream(), "UTF-8");
        // The body is passed as the assertion message, so a failure shows what the server actually
        // sent.
        assertTrue(answer, answer.contains("TLS certificate chain"));
    }

    private at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration configurationWithChannel(int channel) throws Exception {
        // The document sets only the wireless channel. Everything else comes from the thin AP
        // configuration passed as the base.
        String xml = "<configuration><wireless channel=\"" + channel + "\"/></configuration>";
        return new AccessPointConfigurationXMLSerializer().parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                configurationManager.getThinAPConfiguration());
    }

    private static AccessPointServiceStatus queryStatus(AccessPointServiceClient client) {
        // A one-element array lets the lambda store the reply, because a lambda can only capture
        // effectively final locals.
        final AccessPointServiceStatus[] reply = new AccessPointServiceStatus[1];
        // A dynamic proxy implements the callback interface. Every method returns null, and only
        // processServiceStatus is recorded, with the status as its second argument.
        client.queryServiceStatus((AccessPointReplyCallback) Proxy.newProxyInstance(ThinAccessPointRoutesTest.class.getClassLoader(),
                new Class<?>[] {AccessPointReplyCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("processServiceStatus")) {
                        reply[0] = (AccessPointServiceStatus) args[1];
                    }
                    return null;
                }));
        // This returns what the callback stored by the time queryServiceStatus returned. If no
        // status was delivered by then, the result is null.
        return reply[0];
    }
}
