/*
 * Runs end-to-end tests against one server that all tests of the class share. startServer builds
 * and starts a ServerChain once, and each test sends HTTP requests through chain.call or
 * chain.upload. The body comes back as the return value and the status lands in chain.code, which
 * the next call overwrites. Many tests cut an id, hash or checksum out of one response with a
 * regular expression and feed it into the next request, so the order of calls within a test
 * matters. The server, its database and the folder outlive each test, so many tests delete what
 * they create or reset settings in finally blocks.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.WebserviceFixturesImport;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.BasicHttpRequestHandler;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.NoAuthentication;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.accesspoint.AccessPointStandIn;

/**
 * The server's jobs as a user meets them, on one server started as Server.main starts it (level 3,
 * the default plug-ins) without a licence. Settings that a test changes are set back, since the
 * configuration's defaults are held for the whole JVM.
 */
public class ServerJobsTest {

    /**
     * Shared by all tests: created once in startServer and stopped in stopServer, so records a
     * test leaves behind are seen by the tests that run after it.
     */
    private static ServerChain chain;

    @BeforeClass
    public static void startServer() throws Throwable {
        chain = new ServerChain();
        // Started with no arguments, unlike ServerStartTest, which passes --level 1.
        chain.start();
    }

    @AfterClass
    public static void stopServer() {
        chain.stop();
        // The folder is removed only after stop, once the server no longer runs on it.
        FileUtils.deleteQuietly(chain.folder);
    }

    /**
     * Sends PUT with the value, or DELETE when value is null, which the tests use to return a key
     * to its default. The value is URL-encoded into the query, so "0 0 3 1 1 ?" is sent as
     * 0+0+3+1+1+%3F. The result is the response body, and the status is left in chain.code.
     */
    private static String set(String key, String value) throws Exception {
        return chain.call(value == null ? "DELETE" : "PUT", "+/service/configuration/" + key
                + (value == null ? "" : "?value=" + URLEncoder.encode(value, "UTF-8")), null);
    }

    @Test
    public void legacyServiceAndJerseyApiAnswerOnTheirPorts() throws Throwable {
        // Only the status is checked: the root path must redirect with 307.
        chain.call("GET", "/", null);
        Assert.assertEquals(307, chain.code);
        Assert.assertTrue(chain.call("GET", "+/service/status", null).contains("\"db-product-name\" value=\"Apache Derby\""));
        // This form takes an Authorization header value first; admin with a wrong password must be
        // refused with 401.
        chain.call("Basic " + DatatypeConverter.printBase64Binary("admin:wrong".getBytes("UTF-8")), "GET", "/service/status.xml", null, null);
        Assert.assertEquals(401, chain.code);
        // A second chain started at level 7 must fail inside start with an InitializationException
        // whose message names Level7Server. Its folder is deleted in finally whether or not start
        // threw.
        ServerChain other = new ServerChain();
        try {
            other.start("--level", "7");
            Assert.fail();
        } catch (InitializationException exc) {
            Assert.assertTrue(exc.getMessage(), exc.getMessage().contains("Level7Server"));
        } finally {
            FileUtils.deleteQuietly(other.folder);
        }
    }

    @Test
    public void configurationPackageIsExportedAndImported() throws Exception {
        // The export is written by the running server object itself, not over HTTP, into the
        // shared folder.
        File export = new File(chain.folder, "export.zip");
        set("storeId", "Store-42");
        try {
            chain.server.exportData(export);
            try (ZipFile zip = new ZipFile(export)) {
                Assert.assertNotNull(zip.getEntry("ESLUserList.xml"));
            }
            set("storeId", "Store-43");
            // storeId was changed to Store-43 after the export, so reading Store-42 below proves
            // that the uploaded zip was imported. The import answers 204, with no body.
            chain.upload("+/service/import/level1/all", "export.zip", FileUtils.readFileToByteArray(export));
            Assert.assertEquals(204, chain.code);
            Assert.assertTrue(chain.call("GET", "+/service/configuration/storeId", null).contains("value=\"Store-42\""));
        } finally {
            set("storeId", null);
        }
        // An import naming a key the configuration does not know fails with 500.
        chain.call("POST", "+/service/import/level1/configuration", "<ConfigurationList><Configuration key=\"noSuchKey\" value=\"1\"/></ConfigurationList>");
        Assert.assertEquals(500, chain.code);
    }

    @Test
    public void accessPointIsReachedUpdatedAndGetsNoWorkWithoutLicence() throws Exception {
        File uploads = new File(chain.folder, "accesspoint");
        uploads.mkdirs();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BasicHttpServer accessPoint = new BasicHttpServer();
        accessPoint.register(new BasicHttpRequestHandler(new AccessPointStandIn(10001, Version.fromString("1.0.0"), uploads), null,
                new NoAuthentication(Role.USER), new ExceptionXMLSerializer()));
        // Listens on the loopback address only, the same address the registration hands to the
        // server.
        accessPoint.listen(port, false, 4, null, false, InetAddress.getByName("127.0.0.1"));
        try {
            // Shared start of both registrations. The first adds an AccessPointConfiguration and
            // must be refused with 500; the second closes right after the address and is accepted.
            String registration = "<AccessPointRegistration><AccessPointId>10001</AccessPointId><ServiceAddress_2>http://127.0.0.1:" + port + "/</ServiceAddress_2>";
            chain.call("POST", "+/service/accesspoint", registration + "<AccessPointConfiguration><HostName>ap</HostName></AccessPointConfiguration></AccessPointRegistration>");
            Assert.assertEquals(500, chain.code);
            chain.call("POST", "+/service/accesspoint", registration + "</AccessPointRegistration>");
            // waitFor keeps asking until the text appears and returns that body, which must also
            // report version 1.0.0.
            Assert.assertTrue(chain.waitFor("/service/accesspointinfo/index.xml", "<ConnectionStatus>ONLINE<").contains("<Version>1.0.0<"));
            // The first wait only lets the problem show up; the GET after it checks the problem on
            // a fresh response.
            chain.waitFor("/service/problems.xml", "licensed-access-points-exceeded");
            Assert.assertTrue(chain.call("GET", "/service/problems.xml", null).contains("licensed-access-points-exceeded"));

            // The same package built for two device modes: the CORE_APPLIANCE one is refused as
            // not for this device type, and only the ACCESSPOINT one is stored.
            Assert.assertTrue(chain.upload("/service/updatepackage/upload.html", "core.tgz", updatePackage("CORE_APPLIANCE"))
                    .contains("does not contain an update for this device type"));
            Assert.assertTrue(chain.upload("/service/updatepackage/upload.html", "ap.tgz", updatePackage("ACCESSPOINT")).contains("uploaded"));
            // The greedy (?s).* in front of the group makes the last checksum attribute in the
            // body win if several are listed.
            String checksum = chain.call("GET", "/service/updatepackage/force.xml", null).replaceAll("(?s).*checksum=\"([^\"]+)\".*", "$1");
            // Form-encoded body that forces the update carrying this checksum onto access point
            // 10001.
            chain.call("POST", "/service/updatepackage/forceUpdate.html", "application/x-www-form-urlencoded",
                    ("checksum=" + URLEncoder.encode(checksum, "UTF-8") + "&ap=10001").getBytes("UTF-8"));
            // Polls for the delivered package for up to 150 × 200 ms = 30 s, and stops as soon as
            // the file exists.
            for (int i = 0; i < 150 && !new File(uploads, "ap.tgz").exists(); i++) {
                Thread.sleep(200);
            }
            Assert.assertTrue(new File(uploads, "ap.tgz").exists());
            // unlicensed: the access point was never given a roaming table
            Assert.assertTrue(IOUtils.toString(new URL("http://127.0.0.1:" + port + "/service/status.xml"), "UTF-8")
                    .contains("\"roaming-table-valid\">false<"));
        } finally {
            accessPoint.shutdown();
            chain.call("GET", "/service/updatepackage/delete/ap.tgz", null);
        }
    }

    /**
     * Builds an in-memory .tgz holding one entry, update.xml, that describes an update from 1.0.0
     * to 1.1.0 for the given device mode.
     */
    private static byte[] updatePackage(String deviceMode) throws Exception {
        // &gt; is the XML escape for >, so the attribute reads >=1.0.0 once parsed.
        byte[] info = ("<update new-version=\"1.1.0\" build=\"2\" required-version=\"&gt;=1.0.0\" device-mode=\"" + deviceMode + "\"/>").getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the tar stream also finishes and closes the gzip stream, so the gzip trailer is
        // written before toByteArray reads the bytes.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            TarArchiveEntry entry = new TarArchiveEntry("update.xml");
            // The tar header records the size, so it must be set before putArchiveEntry and match
            // the bytes written.
            entry.setSize(info.length);
            tar.putArchiveEntry(entry);
            tar.write(info);
            tar.closeArchiveEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void fontsAndFirmwareAreStoredAndLicencesRefused() throws Exception {
        // Reads DejaVuSans from a fixed system path, so the test needs that font installed on the
        // machine.
        Assert.assertTrue(chain.upload("/service/font/upload.html", "DejaVuSans.ttf",
                FileUtils.readFileToByteArray(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))).contains("uploaded"));
        // Bytes that are not a font are refused with Invalid font file.
        Assert.assertTrue(chain.upload("/service/font/upload.html", "bad.ttf", "no font".getBytes("UTF-8")).contains("Invalid font file"));
        Assert.assertTrue(chain.call("GET", "+/service/font", null).contains("fileName=\"DejaVuSans.ttf\""));
        chain.call("GET", "/service/font/delete/DejaVuSans.ttf", null);
        // The file is looked for under data/fonts relative to the working directory.
        Assert.assertFalse(new File("data/fonts/DejaVuSans.ttf").exists());

        // The firmware is posted as Base64 text of a one-line HEX record and is listed later as
        // label.hex, which is why waitFor is used to find it.
        chain.call("POST", "+/service/firmware/label", "text/plain", DatatypeConverter.printBase64Binary(":00000001FF".getBytes("UTF-8")).getBytes("UTF-8"));
        Assert.assertTrue(chain.waitFor("+/service/firmware", "label.hex").contains("<Firmware name=\"label.hex\"/>"));
        chain.call("DELETE", "+/service/firmware/label.hex", null);
        Assert.assertFalse(new File("data/firmware/label.hex").exists());

        // An upload whose key is not a valid licence imports nothing, and the licence list stays
        // empty.
        Assert.assertTrue(chain.upload("/service/licence/upload.html", "shop.licence",
                "<labelLicence><licenceKey>ABCD-EFGH</licenceKey><comment>shop</comment></labelLicence>".getBytes("UTF-8"))
                .contains("No licence imported"));
        Assert.assertTrue(chain.call("GET", "+/service/license", null).contains("totalRecords=\"0\""));
    }

    @Test
    public void aTemplateThatIsNotXmlLeavesTheStoredOneInPlace() throws Exception {
        // Smallest valid stylesheet: an empty xsl:stylesheet element.
        String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>";
        Assert.assertTrue(chain.upload("/service/template/upload.html", "kept.xsl", xsl.getBytes("UTF-8")).contains("uploaded"));
        try {
            // A truncated stylesheet under the same name fails to store, and the file stored
            // before must still exist.
            Assert.assertTrue(chain.upload("/service/template/upload.html", "kept.xsl", "<xsl:stylesheet".getBytes("UTF-8")).contains("Failed to store"));
            Assert.assertTrue(new File("data/template/kept.xsl").exists());
        } finally {
            chain.call("GET", "/service/template/delete/kept.xsl", null);
        }
    }

    @Test
    public void usersStoredAsRecordsSignInByPasswordAndToken() throws Exception {
        set("noSuchKey", "1");
        // Setting an unknown key answers 404, while importing one in the configuration test
        // answers 500.
        Assert.assertEquals(404, chain.code);
        // Copies the password hash of user 1 so that anna gets the same password, "admin", which
        // the Basic sign-in below uses.
        String hash = chain.call("GET", "/service/user/1.xml", null).replaceAll("(?s).*<PasswordHash>([^<]+)<.*", "$1");
        String commit = chain.call("POST", "/service/user/store.xml", "<UserList><User><Username>anna</Username><Role>USER</Role><PasswordHash>"
                + hash + "</PasswordHash><ApiAccess>true</ApiAccess><ApiToken>token-anna</ApiToken></User></UserList>");
        // The commit body is the failure message, so a failure shows what the server answered.
        Assert.assertTrue(commit, commit.contains("<CommitState>INSERTED<"));
        chain.call("Basic " + DatatypeConverter.printBase64Binary("anna:admin".getBytes("UTF-8")), "GET", "/service/status.xml", null, null);
        Assert.assertEquals(200, chain.code);
        set("apiSecurityEnabled", "true");
        try {
            // With API security on, anna's token is accepted, and the modified configuration
            // includes apiSecurityEnabled itself.
            Assert.assertTrue(chain.call("Token token-anna", "GET", "+/service/configuration/modified", null, null).contains("key=\"apiSecurityEnabled\""));
            chain.call("Token token-bert", "GET", "+/service/status", null, null);
            // A token that no user holds is refused with 401.
            Assert.assertEquals(401, chain.code);
        } finally {
            set("apiSecurityEnabled", null);
        }
        // The greedy prefix picks the last <Id> in the commit body.
        String id = commit.replaceAll("(?s).*<Id>(\\d+)<.*", "$1");
        // Deletion takes an IdList whose Id elements wrap an inner Id holding the number.
        Assert.assertTrue(chain.call("POST", "/service/user/delete.xml", "<IdList><Id><Id>" + id + "</Id></Id></IdList>").contains("<CommitState>DELETED<"));
    }

    @Test
    public void statusProblemsPagesLogsAndScheduler() throws Exception {
        Assert.assertTrue(chain.call("GET", "/service/status.xml", null).contains("db-product-name"));
        Assert.assertTrue(chain.call("GET", "/service/problems.xml", null).contains("identifier=\"unlicensed\""));
        Assert.assertTrue(chain.call("GET", "/upload.html", null).contains("/service/font/upload.html"));
        Assert.assertTrue(chain.call("GET", "/service/logging/level/WARN.xml", null).contains("<Level>WARN</Level>"));
        // An unknown level name is answered with a message that it could not be parsed.
        Assert.assertTrue(chain.call("GET", "/service/logging/level/LOUD.xml", null).contains("LOUD could not be parsed"));
        Assert.assertTrue(chain.call("GET", "/service/scheduler/details/DatabaseCleanupJob.xml", null).contains("scheduleKey=\"databaseCleanupSchedule\""));
    }

    @Test
    public void theLatestHistoryOfEachLabelIsReadPageByPage() throws Exception {
        // Asks for page 0 of the latest history per label, which is empty on this server.
        Assert.assertTrue(chain.call("GET", "+/service/history/labelinfo/last?page=0", null).contains("totalRecords=\"0\""));
    }

    @Test
    public void maintenanceJobsRunWhenTriggeredAndFollowTheirSchedule() throws Exception {
        chain.call("GET", "/service/scheduler/trigger/DatabaseStatisticsJob.xml", null);
        // The count only has to be one or more, not exactly 1, and it must sit before the job's
        // name in the same element.
        String ran = "executionCount=\"[1-9]\\d*\"[^>]*name=\"DatabaseStatisticsJob\""; // it also runs at minute 45 of each hour
        Assert.assertTrue(Pattern.compile(ran).matcher(chain.waitFor("/service/scheduler/scheduling.xml", ran)).find());
        // Triggering an unknown job answers 500.
        chain.call("GET", "/service/scheduler/trigger/NoSuchJob.xml", null);
        Assert.assertEquals(500, chain.code);
        set("databaseCleanupSchedule", "0 0 3 1 1 ?");
        try {
            // The six-field cron "0 0 3 1 1 ?" means second 0, minute 0, hour 3, day 1, month 1,
            // so the next run shows as 01.01.yyyy 03:00:00.
            Assert.assertTrue(chain.call("GET", "/service/scheduler/scheduling.xml", null).matches("(?s).*name=\"DatabaseCleanupJob\" next=\"01\\.01\\.\\d{4} 03:00:00\".*"));
            set("databaseCleanupSchedule", "every hour");
            // "every hour" is not a cron expression, and the job keeps the next run time from the
            // schedule before.
            Assert.assertTrue(chain.call("GET", "/service/scheduler/scheduling.xml", null).matches("(?s).*name=\"DatabaseCleanupJob\" next=\"01\\.01\\.\\d{4} 03:00:00\".*"));
        } finally {
            set("databaseCleanupSchedule", null);
        }
    }

    @Test
    public void labelDataOfQueuedTasksIsReadBackFromTheirRecords() throws Exception {
        // One LabelData entry for label B6001234, filled with a DataId and a DataType by
        // String.format.
        String data = "<LabelData><LabelId>B6001234</LabelId><DataId>%d</DataId><DataType>%s</DataType></LabelData>";
        // Queues three entries as one transaction; the greedy regex takes the last id="digits"
        // attribute of the answer.
        String transaction = chain.call("POST", "+/service/labeldata/query", "<LabelDataList>" + String.format(data, 0, "QUERY_COUNTER")
                + String.format(data, 1, "QUERY_COUNTER") + String.format(data, 2, "GET_CONFIG") + "</LabelDataList>").replaceAll("(?s).*id=\"(\\d+)\".*", "$1");
        // Each UpdateStatus id in the transaction's status is one task. The label data of every
        // task is fetched and joined, and all three DataId/DataType pairs must be found in it.
        Matcher task = Pattern.compile("UpdateStatus id=\"([^\"]+)\"").matcher(
                chain.waitFor("+/service/updatestatus/transaction/" + transaction, "Label not licensed.*Label not licensed"));
        String details = "";
        while (task.find()) {
            details += chain.call("GET", "+/service/labeldata/task/" + task.group(1), null);
        }
        for (String detail : new String[] {"0</DataId><DataType>QUERY_COUNTER", "1</DataId><DataType>QUERY_COUNTER", "2</DataId><DataType>GET_CONFIG"}) {
            Assert.assertTrue(details, details.contains("<DataId>" + detail + "<"));
        }
    }

    @Test
    public void legacyArticleDeleteRemovesTheArticlesOfItsBody() throws Exception {
        // Stores articles 2001 and 2002, each with a name and a price field.
        for (String number : new String[] {"2001", "2002"}) {
            chain.call("POST", "/service/article/store.xml", "<articles><article articleNumber=\"" + number
                    + "\"><field key=\"name\" value=\"Tea\"/><field key=\"price\" value=\"1.99\"/></article></articles>");
        }
        // An empty delete list is refused with 400 and removes nothing, so 2002 can still be read.
        chain.call("POST", "/service/article/delete.xml", "<articles/>");
        Assert.assertEquals(400, chain.code);
        Assert.assertTrue(chain.call("GET", "/service/article/2002.xml", null).contains("articleNumber=\"2002\""));
        // Naming both articles deletes them, and each then answers 404.
        chain.call("POST", "/service/article/delete.xml", "<articles><article articleNumber=\"2001\"/><article articleNumber=\"2002\"/></articles>");
        Assert.assertEquals(200, chain.code);
        for (String number : new String[] {"2001", "2002"}) {
            chain.call("GET", "/service/article/" + number + ".xml", null);
            Assert.assertEquals(404, chain.code);
        }
    }

    @Test
    public void fixtureFilesNamedByTheirRecordClassAreImported() throws Exception {
        // Each file name carries a number prefix and then the record type, as 01_User and
        // 02_AccessPointConfiguration.
        File fixtures = new File(chain.folder, "fixtures");
        // Copies the password hash of user 1, as the user test does, so that carla's record holds
        // a valid hash.
        String hash = chain.call("GET", "/service/user/1.xml", null).replaceAll("(?s).*<PasswordHash>([^<]+)<.*", "$1");
        FileUtils.write(new File(fixtures, "01_User.xml"), "<UserList><User><Username>carla</Username><Role>USER</Role><PasswordHash>"
                + hash + "</PasswordHash><ApiAccess>false</ApiAccess></User></UserList>", "UTF-8");
        FileUtils.write(new File(fixtures, "02_AccessPointConfiguration.xml"), "<AccessPointConfigurationList><AccessPointConfiguration>"
                + "<AccessPointId>10002</AccessPointId><Address>127.0.0.1</Address><Port>1</Port><Ssl>false</Ssl></AccessPointConfiguration></AccessPointConfigurationList>", "UTF-8");
        // Imports the fixture folder through the web service as admin, with no enclosing
        // transaction.
        new WebserviceFixturesImport("127.0.0.1", chain.port, false, "admin", "admin").importFixtures(fixtures, NoTransaction.get());
        Assert.assertTrue(chain.call("GET", "/service/user/index.xml", null).contains("<Username>carla<"));
        String configurations = chain.call("GET", "/service/accesspointconfiguration/index.xml", null);
        // The configuration is deleted before the assertion, so a failing assertion cannot leave
        // it behind; the greedy regex takes the last <Id> in the list.
        chain.call("POST", "/service/accesspointconfiguration/delete.xml", "<IdList><Id><Id>"
                + configurations.replaceAll("(?s).*<Id>(\\d+)<.*", "$1") + "</Id></Id></IdList>");
        Assert.assertTrue(configurations, configurations.contains("<AccessPointId>10002<"));
    }
}
