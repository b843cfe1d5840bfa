/*
 * Serves one fixed page of configuration records from an HTTP server in the same process and
 * counts store requests. Through WebserviceDatasetRegistry, the test reloads and queries the
 * dataset, then checks that storing as a read-only user throws DatasetException before any store
 * request reaches the server.
 */
package at.draverel.esl.persistence.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.RecordXMLSerializer;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.type.BasicType;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.XMLContentProducerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebserviceDatasetTest {

    private HttpServer server;
    /**
     * Counted on the server's handler thread and read on the test thread, so it is atomic.
     */
    private final AtomicInteger storeRequests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // The record gets an id so that it serializes like a stored row. The page built from it is
        // the answer to every request under the context, store requests included.
        Configuration record = new Configuration("storeId", BasicType.STRING, "DefaultSite", "Vienna");
        record.setId(7L);
        final byte[] page = XMLContentProducerFactory.newInstance().toString(new RecordXMLSerializer<Configuration>(Configuration.class)
                .toXML(QueryResult.newPagedResult(Arrays.asList(record), 1, 0, 25))).getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches by path prefix, so reload, query and store paths all land in this
        // handler.
        server.createContext("/service/configuration/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only paths ending in /store.xml are counted. A count of zero therefore shows
                // that the refused store never sent a request.
                if (exchange.getRequestURI().getPath().endsWith("/store.xml")) {
                    storeRequests.incrementAndGet();
                }
                // The exact length is sent so that the client reads the whole page as a body of
                // known size.
                exchange.sendResponseHeaders(200, page.length);
                OutputStream body = exchange.getResponseBody();
                body.write(page);
                body.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The tools query the server's configuration through the dataset registry; the record's own
     * permissions let a read-only user query but not store.
     */
    @Test
    public void queriesRecordsAndRefusesStoreWithoutPermission() throws Exception {
        // The HTTP client points at the loopback port without SSL.
        WebserviceDatasetRegistry registry = new WebserviceDatasetRegistry(new HttpServiceClient("127.0.0.1", server.getAddress().getPort(), false));
        WebserviceDataset<Configuration> dataset = registry.registerDataset(Configuration.class);
        WebserviceTransaction transaction = new WebserviceTransaction();

        // The test waits for the reload to finish before queryAll, so the list holds the record
        // the server returned.
        dataset.reload(transaction).waitUntilFinished();
        List<Configuration> records = dataset.queryAll(transaction);
        assertEquals(1, records.size());
        assertEquals("storeId", records.get(0).getKey());
        assertEquals("Vienna", records.get(0).getValue());

        // READONLY is the role that must allow the query above but not the store.
        User readonly = new User("viewer", "", "", "", Role.READONLY, null);
        try {
            dataset.store(Collections.singleton(records.get(0)), readonly, transaction);
            fail("a read-only user stored a configuration");
        } catch (DatasetException expected) {
            assertEquals(0, storeRequests.get());
        }
    }
}
