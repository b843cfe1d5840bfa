package at.draverel.esl.server;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.info.Info;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the server as Server.main does (options, settings, Level1Server, start) on an empty Derby
 * database in a temporary folder, with one plug-in that asks for the legacy web service, and asks
 * it over HTTP as the default users. The server runs without a licence.
 */
public class ServerStartTest {

    /**
     * The plug-in of this test: it only asks for the legacy web service and keeps the interface.
     */
    public static class WebserviceConnector implements Level1Connector, LegacyWebserviceConnector {
        static Level1Interface level1;

        public WebserviceConnector(Level1Interface level1) {
            WebserviceConnector.level1 = level1;
        }

        public void notifyUpdateFinished(UpdateResult updateResult) {}
        public void notifyLabelStatusChanged() {}
        public void notifyLabelEvent(LabelEvent labelEvent) {}
        public void notifyEslProblem() {}
        public void run() {}
        public void cleanup(int exitCode) {}
        public void shutdown() {}
    }

    private static File folder;
    private static Level1Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
        System.setProperty("javax.net.ssl.keyStore", new File(folder, "certificate.keystore").getPath());
        String databaseConfig = FileUtils.readFileToString(new File("config/database.xml"), "UTF-8")
                .replace("jdbc:derby:data/database", "jdbc:derby:" + new File(folder, "database").getPath());
        FileUtils.write(new File(folder, "database.xml"), databaseConfig, "UTF-8");
        File connectors = new File(folder, "connectors.config");
        FileUtils.write(connectors, WebserviceConnector.class.getName(), "UTF-8");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        ServerOptionParser options = new ServerOptionParser(new String[] {"--level", "1", "--port", Integer.toString(port),
                "--db-config", new File(folder, "database.xml").getPath()}, Info.load(Server.class), "test");
        ConnectorConfiguration connectorConfiguration = new ConnectorConfiguration("/xsl/server.xsl");
        connectorConfiguration.addConnectorConfiguration(connectors);
        ServerStartupSettings settings = new ServerStartupSettings(connectorConfiguration, options.getServiceLevel(), port,
                options.createDatabaseMaintenanceOptions(), options.getNetworkInterfaces(), null, "127.0.0.1");
        server = new Level1Server(options.getDatabaseConfigFile(), settings, ServerStartTest.class.getClassLoader(), null, false);
        server.start(port, false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdownService();
        FileUtils.deleteQuietly(folder);
    }

    @Test
    public void restrictedPagesAreForAdminsOnly() throws Exception {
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

        TaskTransaction transaction = WebserviceConnector.level1.registerLabels(
                LabelRegistration.fromLabelIds(Collections.singleton(LabelId.fromString("B6001234"))), 0);
        String status = "";
        for (int i = 0; i < 50 && !status.contains("<ErrorCode>"); i++) {
            Thread.sleep(200);
            status = read(request("admin:admin", "GET", "/service/updatestatus/transaction/" + transaction.getId() + ".xml", null));
        }
        Assert.assertTrue(status, status.contains("<ErrorCode>1</ErrorCode>"));
        Assert.assertTrue(WebserviceConnector.level1.getRegisteredLabels().isEmpty());
    }

    private static HttpURLConnection request(String user, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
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
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
