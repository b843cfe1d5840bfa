/*
 * Starts one server for the whole class through ServerChain at level 3. The legacy web service
 * listens on port and the Jersey API on port + 1, both behind basic auth as admin. The tests post
 * task orders, articles, matchings and label data queries over HTTP. Where work runs in the
 * background, a test polls the transaction status for up to fifty times 200 ms. Besides the happy
 * path, each test checks that malformed input is refused with 400 or 404. The tests share the one
 * server and its database, so data stored in one test stays for the rest.
 */
package at.draverel.esl.custom;

import at.draverel.esl.server.ServerChain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts a level 3 server as Server.main does (ServerFactory, the default plug-ins, the legacy web
 * service and the Jersey API) on an empty Derby database in a temporary folder, and asks the
 * routes of the plug-ins over HTTP. The server runs without a licence.
 */
public class PluginRoutesTest {

    /**
     * The template draws an image whose width and height come from the record's Label/DisplayWidth
     * and Label/DisplayHeight, with one filled 20 by 20 rectangle.
     */
    private static final String XSL = "<templateSource><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/Record\"><image width=\"{Label/DisplayWidth}\" height=\"{Label/DisplayHeight}\">"
            + "<rect x=\"1\" y=\"1\" width=\"20\" height=\"20\" fill=\"true\"/></image></xsl:template></xsl:stylesheet></templateSource>";

    private static ServerChain chain;
    private static int port;

    @BeforeClass
    public static void startServer() throws Throwable {
        chain = new ServerChain();
        // The port is read before start so that tests can address the legacy service on port and
        // Jersey on port + 1.
        port = chain.port;
        chain.start("--level", "3");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        chain.stop();
        // Stops the services, then deletes the folder that holds the Derby database.
        FileUtils.deleteQuietly(chain.folder);
    }

    @Test
    public void legacyTasksEndInTheCodesOwnErrors() throws Exception {
        String transaction = read(request(port, "POST", "/service/tasks/add.xml",
                "<tasks title=\"t\"><task label=\"B6001234\"><ping-task/></task><task label=\"B6001235\"><ping-task/></task></tasks>"));
        // Keeps only the digits of transactionId; if the attribute is missing, replaceAll leaves
        // the whole answer unchanged, and the status request that follows will fail.
        String id = transaction.replaceAll("(?s).*transactionId=\"(\\d+)\".*", "$1");
        String status = "";
        // Splitting on "<ErrorCode>1<" gives one part more than there are matches, so three parts
        // mean both pings have reported error 1.
        for (int i = 0; i < 50 && status.split("<ErrorCode>1<").length < 3; i++) {
            Thread.sleep(200);
            status = read(request(port, "GET", "/service/updatestatus/transaction/" + id + ".xml", null));
        }
        // unregistered labels: both pings fail with error 1
        Assert.assertEquals(status, 3, status.split("<ErrorCode>1<").length);
        // A task without a label attribute is refused synchronously, with the reason in the body.
        String refused = read(request(port, "POST", "/service/tasks/add.xml", "<tasks><task><ping-task/></task></tasks>"));
        Assert.assertTrue(refused, refused.contains("Label ID is empty"));
    }

    @Test
    public void renderingPreviewDrawsTheTemplate() throws Exception {
        HttpURLConnection image = request(port, "POST", "/service/rendering/preview/image.png",
                "<tasks><task label=\"B6001234\"><xml-template-task page=\"1\">" + XSL + "<item/></xml-template-task></task></tasks>");
        // The width checked is the DisplayWidth that the template receives for this label, 296
        // pixels here.
        Assert.assertEquals(296, ImageIO.read(new ByteArrayInputStream(IOUtils.toByteArray(image.getInputStream()))).getWidth());
        // a preview draws one task only; an order of two is refused, not answered with an empty success
        Assert.assertEquals(400, request(port, "POST", "/service/rendering/preview/image.png",
                "<tasks><task label=\"B6001234\"><ping-task/></task><task label=\"B6001235\"><ping-task/></task></tasks>").getResponseCode());
    }

    @Test
    public void jerseyTasksAndPaging() throws Exception {
        // A Jersey order with two tasks for two labels; the transaction id is read from the id
        // attribute of the Transaction element.
        String transaction = read(request(port + 1, "POST", "/service/task",
                "<TaskOrder title=\"j\"><PingTask labelId=\"B6001234\"/><SwitchPageTask labelId=\"B6001235\" page=\"2\"/></TaskOrder>"));
        String id = transaction.replaceAll("(?s).*Transaction id=\"(\\d+)\".*", "$1");
        String status = "";
        for (int i = 0; i < 50 && !status.contains("<TotalUpdates>2<"); i++) {
            Thread.sleep(200);
            status = read(request(port + 1, "GET", "/service/transaction/" + id + "/status", null));
        }
        Assert.assertTrue(status, status.contains("<TotalUpdates>2<"));
        // An order with no tasks and a negative page number are both refused with 400 rather than
        // answered empty.
        Assert.assertEquals(400, request(port + 1, "POST", "/service/task", "<TaskOrder title=\"empty\"/>").getResponseCode());
        Assert.assertEquals(400, request(port + 1, "GET", "/service/labelinfo?page=-1", null).getResponseCode());
    }

    @Test
    public void matchingsAndArticlesOfLevelsTwoAndThree() throws Exception {
        // Stores A-1 with a GTIN through the legacy service, and A-2 without one through Jersey;
        // the CSV export then shows A-2, so both APIs write the same article store.
        read(request(port, "POST", "/service/article/store.xml", "<articles><article articleNumber=\"A-1\"><gtin number=\"4006381333931\"/>"
                + "<field key=\"name\" value=\"Apple\"/><field key=\"price\" value=\"1.99\"/></article></articles>"));
        read(request(port + 1, "POST", "/service/articlestore", "<Article articleNumber=\"A-2\"><Field key=\"name\">Pear</Field>"
                + "<Field key=\"price\">2.49</Field></Article>"));
        Assert.assertTrue(read(request(port, "GET", "/service/export/articles.csv", null)).contains("A-2;;name=Pear;price=2.49"));
        Assert.assertEquals(400, request(port, "POST", "/service/article/store.xml", "<articles/>").getResponseCode());
        // This GTIN was never stored, so the lookup answers 404.
        Assert.assertEquals(404, request(port, "GET", "/service/article/gtin/4006381333948.xml", null).getResponseCode());

        read(request(port, "POST", "/service/matching/modify.xml", "<matchings><matching label=\"B6001236\" article=\"A-1\" template=\"a.xsl\"/>"
                + "<matching label=\"B6001237\" article=\"A-1,A-2\" template=\"b.xsl\"/></matchings>"));
        Assert.assertTrue(read(request(port + 1, "GET", "/service/matching/B6001237", null)).contains("articleNumber=\"A-1,A-2\" template=\"b.xsl\""));
        // Both matchings name A-1, the article carrying this GTIN, so the lookup reports two
        // records.
        Assert.assertTrue(read(request(port + 1, "GET", "/service/matching/gtin/4006381333931", null)).contains("records=\"2\""));
        Assert.assertEquals(400, request(port, "POST", "/service/article/update.xml",
                "<articles><article articleNumber=\"A-1\"/><article articleNumber=\"A-2\"/></articles>").getResponseCode());
    }

    @Test
    public void labelDataQueriesBecomeTasks() throws Exception {
        String data = "<LabelData><LabelId>B6001234</LabelId><DataId>1</DataId><DataType>QUERY_COUNTER</DataType></LabelData>";
        // Sends the same entry twice, once as QUERY_COUNTER and once as SENSOR, so the transaction
        // is expected to count two updates.
        String transaction = read(request(port + 1, "POST", "/service/labeldata/query", "<LabelDataList>" + data
                + data.replace("COUNTER", "SENSOR") + "</LabelDataList>"));
        String id = transaction.replaceAll("(?s).*Transaction id=\"(\\d+)\".*", "$1");
        String status = "";
        for (int i = 0; i < 50 && !status.contains("<TotalUpdates>2<"); i++) {
            Thread.sleep(200);
            status = read(request(port + 1, "GET", "/service/transaction/" + id + "/status", null));
        }
        Assert.assertTrue(status, status.contains("<TotalUpdates>2<"));
        Assert.assertEquals(400, request(port + 1, "GET", "/service/labeldata/counters/B6001234?page=-1", null).getResponseCode());
    }

    /**
     * Sends the request and writes the body if there is one, but does not read the answer; the
     * caller calls getResponseCode or read.
     */
    static HttpURLConnection request(int port, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + DatatypeConverter.printBase64Binary("admin:admin".getBytes("UTF-8")));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/xml");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        return connection;
    }

    static String read(HttpURLConnection connection) throws Exception {
        // For status 400 and above, getInputStream throws, so the error stream is read instead.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
