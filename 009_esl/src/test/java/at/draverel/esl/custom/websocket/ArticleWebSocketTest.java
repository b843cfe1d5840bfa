package at.draverel.esl.custom.websocket;

import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.webservice.WebserviceLevel1Connector;
import at.draverel.esl.custom.webservice.WebserviceLevel2Connector;
import at.draverel.esl.server.Level1Server;
import at.draverel.esl.server.Level2Server;
import at.draverel.esl.server.ServerOptionParser;
import at.draverel.toolkit.info.Info;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts a level 2 server with the legacy web service and the article web socket (port 8010) on an
 * empty Derby database in a temporary folder; a client names an updated article over the socket.
 */
public class ArticleWebSocketTest {

    private static File folder;
    private static Level1Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
        String databaseConfig = FileUtils.readFileToString(new File("config/database.xml"), "UTF-8")
                .replace("jdbc:derby:data/database", "jdbc:derby:" + new File(folder, "database").getPath());
        FileUtils.write(new File(folder, "database.xml"), databaseConfig, "UTF-8");
        File connectors = new File(folder, "connectors.config");
        FileUtils.write(connectors, WebserviceLevel1Connector.class.getName() + "\n" + WebserviceLevel2Connector.class.getName()
                + "\n" + WebSocketConnector.class.getName(), "UTF-8");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServerOptionParser options = new ServerOptionParser(new String[] {"--level", "2", "--port", Integer.toString(port),
                "--db-config", new File(folder, "database.xml").getPath()}, Info.load(Level1Server.class), "test");
        ConnectorConfiguration connectorConfiguration = new ConnectorConfiguration("/xsl/server.xsl");
        connectorConfiguration.addConnectorConfiguration(connectors);
        ServerStartupSettings settings = new ServerStartupSettings(connectorConfiguration, 2, port,
                options.createDatabaseMaintenanceOptions(), options.getNetworkInterfaces(), null, "127.0.0.1");
        server = new Level2Server(options.getDatabaseConfigFile(), settings, ArticleWebSocketTest.class.getClassLoader(), null, false);
        server.start(port, false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdownService();
        FileUtils.deleteQuietly(folder);
    }

    @Test
    public void anArticleNamedOverTheSocketUpdatesItsLabels() throws Exception {
        request("POST", "/service/matching/modify.xml", "<matchings><matching label=\"B6001234\" article=\"A-1\" template=\"a.xsl\"/></matchings>");
        try (Socket socket = new Socket("127.0.0.1", 8010)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET /esl HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("UTF-8"));
            byte[] answer = new byte[12];
            IOUtils.readFully(socket.getInputStream(), answer);
            Assert.assertEquals("HTTP/1.1 101", new String(answer, "UTF-8"));
            // a masked text frame (mask 0) with the article number
            out.write(new byte[] {(byte) 0x81, (byte) 0x83, 0, 0, 0, 0, 'A', '-', '1'});
            out.flush();
            String transactions = "";
            for (int i = 0; i < 50 && !transactions.contains("Article A-1 updated"); i++) {
                Thread.sleep(100);
                transactions = request("GET", "/service/transactionrecord/index.xml", null);
            }
            Assert.assertTrue(transactions, transactions.contains("Article A-1 updated"));
        }
    }

    private static String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + DatatypeConverter.printBase64Binary("admin:admin".getBytes("UTF-8")));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
