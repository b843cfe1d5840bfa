/*
 * Runs an HTTP server in the same process on loopback. It records the method and path of each
 * request and answers 200 with no body. The test schedules one update task and one abort on an
 * AccessPointServiceClient, runs two send passes, and checks that each was sent exactly once.
 */
package at.draverel.esl.accesspoint;

import static org.junit.Assert.assertEquals;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.updatetask.ResetAllCountersUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AccessPointServiceClientTest {

    private HttpServer accessPoint;
    /**
     * The handler runs on the server's thread while the test reads the list, so a thread-safe list
     * is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void startAccessPoint() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back from getAddress.
        accessPoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        accessPoint.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                // A length of -1 tells HttpServer that the response has no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        accessPoint.start();
    }

    @After
    public void stopAccessPoint() {
        accessPoint.stop(0);
    }

    /**
     * The desktop tools' processing schedules update tasks and aborts on the client and sends them
     * once per pass: what was sent leaves the queues, so the next pass sends nothing again.
     */
    @Test
    public void sendsScheduledTasksAndAbortRequestsOnce() throws Exception {
        AccessPointServiceClient client = new AccessPointServiceClient(1, new ServiceAddress(false, "127.0.0.1", accessPoint.getAddress().getPort()));
        UUID abortedTaskId = UUID.randomUUID();
        client.scheduleUpdateTask(new ResetAllCountersUpdateTask(UUID.randomUUID(), LabelId.fromString("B8734000").toAddress(), TaskPriority.NORMAL));
        client.scheduleTaskForAborting(abortedTaskId);

        // If the queues were not emptied after sending, the second pass would add a second copy of
        // each request and the assertion on the list would fail.
        for (int pass = 0; pass < 2; pass++) {
            client.sendScheduledUpdateTasks();
            client.sendScheduledAbortRequests();
        }

        assertEquals(Arrays.asList("POST /service/tasks/add.xml", "GET /service/tasks/abort/" + abortedTaskId + ".xml"), requests);
        assertEquals(0, client.getScheduledUpdateTaskCount());
    }
}
