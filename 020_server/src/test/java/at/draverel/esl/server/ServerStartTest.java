/*
 * Checks a level 1 server from the outside, both over HTTP and through its Level1Interface.
 * startServer registers WebserviceConnector with the chain before starting it. Once the plug-in is
 * built, its constructor stores the interface in a static field that the tests call directly.
 * request opens an HttpURLConnection with Basic credentials and writes an optional body. read then
 * chooses the input or the error stream by status, so a test can read the body of a refused
 * request as well as an accepted one.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts a level 1 server as Server.main does (ServerChain) on an empty Derby database in a
 * temporary folder, with one plug-in of its own that keeps the interface, and asks it over HTTP as
 * the default users. The server runs without a licence.
 */
public class ServerStartTest {

    /**
     * The plug-in of this test: it asks for the legacy web service and keeps the interface.
     */
    public static class WebserviceConnector implements Level1Connector, LegacyWebserviceConnector {
        /**
         * Static so that the test methods, which never hold the plug-in instance, can reach the
         * interface after the server has built it.
         */
        static Level1Interface level1;

        public WebserviceConnector(Level1Interface level1) {
            WebserviceConnector.level1 = level1;
        }

        /**
         * The notifications and lifecycle methods do nothing; the plug-in only holds the
         * interface.
         */
        public void notifyUpdateFinished(UpdateResult updateResult) {}
        public void notifyLabelStatusChanged() {}
        public void notifyLabelEvent(LabelEvent labelEvent) {}
        public void notifyEslProblem() {}
        public void run() {}
        public void cleanup(int exitCode) {}
        public void shutdown() {}
    }

    private static ServerChain chain;
    private static int port;

    @BeforeClass
    public static void startServer() throws Throwable {
        chain = new ServerChain();
        // Taken before start; request uses it to reach this server.
        port = chain.port;
        // Must come before start so that the plug-in is loaded at startup.
        chain.addConnectors(WebserviceConnector.class);
        chain.start("--level", "1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        chain.stop();
        FileUtils.deleteQuietly(chain.folder);
    }

    @Test
    public void restrictedPagesAreForAdminsOnly() throws Exception {
        // The dashboard refuses the readonly user with 401 and answers admin with 200.
        Assert.assertEquals(401, request("readonly:esl", "GET", "/service/dashboard.xml", null).getResponseCode());
        HttpURLConnection dashboard = request("admin:admin", "GET", "/service/dashboard.xml", null);
        Assert.assertEquals(200, dashboard.getResponseCode());
        Assert.assertTrue(read(dashboard).contains("License: NONE"));
    }

    @Test
    public void readonlyUserQueriesButStoresNothing() throws Exception {
        String configuration = read(request("readonly:esl", "GET", "/service/configuration/key/storeId.xml", null));
        Assert.assertTrue(configuration.contains("<Key>storeId</Key>"));
        String stored = read(request("readonly:esl", "POST", "/service/configuration/store.xml",
                configuration.substring(configuration.indexOf("<ConfigurationEntry"))));
        Assert.assertTrue(stored, stored.contains("<CommitState>FAILED</CommitState>"));
    }

    @Test
    public void unlicensedServerRefusesLicenceKeysAndLabels() throws Exception {
        String stored = read(request("admin:admin", "POST", "/service/licencerecord/store.xml",
                "<LicenceRecordList><LicenceRecord><LicenceKey>ABCD-EFGH</LicenceKey></LicenceRecord></LicenceRecordList>"));
        Assert.assertTrue(stored, stored.contains("License key is invalid"));

        // Registers one label through the interface rather than over HTTP, passing 0 as the second
        // argument.
        TaskTransaction transaction = WebserviceConnector.level1.registerLabels(
                LabelRegistration.fromLabelIds(Collections.singleton(LabelId.fromString("B6001234"))), 0);
        String status = "";
        // Polls for up to 50 × 200 ms = 10 s and stops at the first status that carries an
        // ErrorCode.
        for (int i = 0; i < 50 && !status.contains("<ErrorCode>"); i++) {
            Thread.sleep(200);
            status = read(request("admin:admin", "GET", "/service/updatestatus/transaction/" + transaction.getId() + ".xml", null));
        }
        Assert.assertTrue(status, status.contains("<ErrorCode>1</ErrorCode>"));
        // Without a licence the label must not end up registered.
        Assert.assertTrue(WebserviceConnector.level1.getRegisteredLabels().isEmpty());
    }

    @Test
    public void connectorListsMayHoldBlankLinesAndIndentedComments() throws Exception {
        File file = new File(chain.folder, "spaced-connectors.config");
        // The file holds an indented comment, a blank line and the indented class name, and
        // loading must yield only that one name.
        FileUtils.write(file, "  # the connector of this test\n\n  " + WebserviceConnector.class.getName() + "\n", "UTF-8");
        ConnectorConfiguration connectors = new ConnectorConfiguration("/xsl/server.xsl");
        connectors.addConnectorConfiguration(file);
        Assert.assertEquals(Collections.singletonList(WebserviceConnector.class.getName()),
                new ArrayList<String>(connectors.loadConnectorClassNames(getClass().getClassLoader(), Level1Connector.class)));
    }

    private static HttpURLConnection request(String user, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        // Basic authentication sends "user:password" as Base64; the caller passes both parts
        // already joined.
        connection.setRequestProperty("Authorization", "Basic " + DatatypeConverter.printBase64Binary(user.getBytes("UTF-8")));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // For codes of 400 and above, HttpURLConnection throws from getInputStream, so the body is
        // read from the error stream.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
