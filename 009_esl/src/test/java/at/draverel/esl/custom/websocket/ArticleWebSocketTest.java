/*
 * Starts a server chain at level 2 once for the whole class and removes its folder afterwards.
 * Through the web service, the test assigns article A-1 to two labels. It then opens a raw socket,
 * performs the WebSocket handshake, sends the article number in one frame, and polls the
 * transaction record until an entry for A-1 appears.
 */
package at.draverel.esl.custom.websocket;

import at.draverel.esl.server.ServerChain;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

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

    private static ServerChain chain;
    private static int port;

    @BeforeClass
    public static void startServer() throws Throwable {
        chain = new ServerChain();
        // The port is read from the chain before start; it is the one that every web service
        // request in request uses.
        port = chain.port;
        chain.start("--level", "2");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        chain.stop();
        // The folder is removed only after the chain has stopped.
        FileUtils.deleteQuietly(chain.folder);
    }

    @Test
    public void anArticleNamedOverTheSocketUpdatesItsLabels() throws Exception {
        // B6001234 shows A-1 only, and B6001235 shows A-2 and A-1, so an update of A-1 concerns
        // both labels.
        request("POST", "/service/matching/modify.xml", "<matchings><matching label=\"B6001234\" article=\"A-1\" template=\"a.xsl\"/>"
                + "<matching label=\"B6001235\" article=\"A-2,A-1\" template=\"a.xsl\"/></matchings>");
        try (Socket socket = new Socket("127.0.0.1", 8010)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET /esl HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("UTF-8"));
            // "HTTP/1.1 101" is exactly 12 bytes long, so reading that many is enough to check
            // that the server switched protocols.
            byte[] answer = new byte[12];
            IOUtils.readFully(socket.getInputStream(), answer);
            Assert.assertEquals("HTTP/1.1 101", new String(answer, "UTF-8"));
            // a masked text frame (mask 0) with the article number
            out.write(new byte[] {(byte) 0x81, (byte) 0x83, 0, 0, 0, 0, 'A', '-', '1'});
            // In the frame, 0x81 marks the final fragment with the text opcode, and 0x83 sets the
            // mask flag with a payload length of 3. An all-zero mask leaves the three payload
            // bytes unchanged.
            out.flush();
            String transactions = "";
            // The update appears in the transaction record only after the server has handled the
            // frame. The loop polls up to 50 times at 100 ms, about five seconds, and stops as
            // soon as the title shows up.
            for (int i = 0; i < 50 && !transactions.contains("Article A-1 updated"); i++) {
                Thread.sleep(100);
                transactions = request("GET", "/service/transactionrecord/index.xml", null);
            }
            // both labels that show A-1, also the one that shows two articles
            Assert.assertTrue(transactions, transactions.matches("(?s).*<TaskCount>2</TaskCount>\\s*<Title>Article A-1 updated</Title>.*"));
        }
    }

    /**
     * Sends basic authentication with fixed credentials. A body is written only when one is given,
     * so GET requests send none. getInputStream throws on an error status, so a failed request
     * fails the test.
     */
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
