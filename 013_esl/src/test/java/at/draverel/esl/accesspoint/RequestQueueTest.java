/*
 * Drives a RequestQueue the way the web service fills it. The first test shows that a later
 * roaming request replaces an earlier one and is dequeued before everything else. After it, the
 * remaining requests come in insertion order, with id lists split into parts of 1000. The second
 * test shows that task lists are split into parts of 25. A registered status updater counts the
 * tasks when they are added and uncounts them only on updateTaskRemoved, not when they are
 * dequeued.
 */
package at.draverel.esl.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.draverel.esl.accesspoint.request.AbortUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.AddUpdateTasksRequest;
import at.draverel.esl.accesspoint.request.ClearRoamingTableRequest;
import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.accesspoint.usb.MemoryBackendControl;
import at.draverel.esl.accesspoint.usb.USBAccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.DefaultAccessPointConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.MemoryPlatformStorage;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.PingUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.info.Info;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * What the web service hands the access point: the requests come out roaming table first, then in
 * order, split into parts; the queued tasks are counted in the status the server reads.
 */
public class RequestQueueTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * queue.
     */
    private final RequestQueue queue = new RequestQueue();

    @Test
    public void theLatestRoamingRequestComesFirstThenRemoveAndAbortIdsInPartsOfAThousand() {
        List<UUID> ids = new ArrayList<UUID>();
        // 1001 ids give one full part of 1000 and a remainder part of 1.
        for (int i = 0; i < 1001; i++) {
            ids.add(UUID.randomUUID());
        }
        queue.addTaskIdPartionRequests(ids, RemoveUpdateTaskRequest.class);
        queue.addRequest(new AbortUpdateTaskRequest(ids.subList(0, 1)));
        // No roaming request has been queued yet, so the table is not valid.
        assertFalse(queue.isRoamingTableValid());
        queue.addRequest(new SetRoamingTableRequest(new DefaultInternalRoamingTable(new RoamingTable(), 1, "server", "127.0.0.1")));
        assertTrue(queue.isRoamingTableValid());
        // This clear request replaces the set request queued just before it. The set request is
        // never dequeued.
        queue.addRequest(new ClearRoamingTableRequest());

        // The roaming request comes out first, although it was added after the remove and abort
        // requests.
        assertTrue(queue.getRequest() instanceof ClearRoamingTableRequest);
        assertEquals(ids.subList(0, 1000), new ArrayList<UUID>(((RemoveUpdateTaskRequest) queue.getRequest()).getTaskIds()));
        assertEquals(ids.subList(1000, 1001), new ArrayList<UUID>(((RemoveUpdateTaskRequest) queue.getRequest()).getTaskIds()));
        assertEquals(ids.subList(0, 1), new ArrayList<UUID>(((AbortUpdateTaskRequest) queue.getRequest()).getTaskIds()));
        // Once every request has been taken, getRequest returns null instead of blocking.
        assertNull(queue.getRequest());
    }

    @Test
    public void queuedTasksAreAddedInPartsOfTwentyFiveAndCountedInTheStatusUntilRemoved() throws Exception {
        AccessPointThickServiceStatusUpdater status = new AccessPointThickServiceStatusUpdater(
                new AccessPointConfigurationManager(new MemoryBackendControl(), new DefaultAccessPointConfigurationStorage(new MemoryPlatformStorage())),
                new USBAccessPointSystemAttributes(50001), new AccessPointRuntimeConfiguration(Info.load(AccessPoint.class), 8080, null, false),
                ConnectionStatus.ONLINE);
        // The listener is registered before the tasks are added, so the additions are counted.
        queue.registerUpdateTaskQueueListener(status);
        List<ExternalUpdateTask> tasks = new ArrayList<ExternalUpdateTask>();
        // 26 tasks give one part of 25 and one part of 1.
        for (int i = 0; i < 26; i++) {
            tasks.add(new PingUpdateTask(UUID.randomUUID(), Address.fromString("00000105"), TaskPriority.NORMAL));
        }
        queue.addUpdateTaskPartionRequests(tasks, AddUpdateTasksRequest.class);

        assertEquals(25, ((AddUpdateTasksRequest) queue.getRequest()).getUpdateTasks().size());
        assertEquals(1, ((AddUpdateTasksRequest) queue.getRequest()).getUpdateTasks().size());
        // Both parts were already dequeued, yet the count is still 26. Taking a request out of the
        // queue does not uncount its tasks.
        status.update(false, DateTime.now());
        assertEquals("26", status.getServiceStatus().getPropertyValue("tasks"));

        // Removing one task lowers the count to 25 at the next update.
        status.updateTaskRemoved(tasks.get(0));
        status.update(false, DateTime.now());
        assertEquals("25", status.getServiceStatus().getPropertyValue("tasks"));
    }
}
