/*
 * Queues update tasks in a WaitingUpdateTasks the way the access point does, under their address'
 * slot. It pulls them back with queryCommandUpdateTask and queryDataUpdateTask for a slot and a
 * priority, and for commands also a blocked address. The commit callback is a dynamic proxy that
 * records the address of each joinFailed call in failedJoins and answers null to every method. The
 * time provider is started once for the class before any test runs.
 */
package at.draverel.esl.accesspoint.taskqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import at.draverel.esl.accesspoint.LabelFeatures;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.updatetask.InitializeUpdateTask;
import at.draverel.esl.updatetask.JoinUpdateTask;
import at.draverel.esl.updatetask.PingUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.SyncProfile;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The access point's waiting tasks as the slot pipeline queries them: per priority, in the order
 * they came, only in the label's wakeup slot (NORMAL profile: the address' low 8 bits).
 */
public class WaitingUpdateTasksTest {

    /**
     * The three addresses differ only above their low 8 bits, 0x05, so all three labels wake in
     * slot 5.
     */
    private static final Address A = Address.fromString("00000105");
    private static final Address B = Address.fromString("00000205");
    private static final Address C = Address.fromString("00000305");

    private final List<Address> failedJoins = new ArrayList<Address>();
    /**
     * The 1024 is passed as it stands; only the commit callback is observed.
     */
    private final WaitingUpdateTasks tasks = new WaitingUpdateTasks(1024, (InternalUpdateTaskCommit) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {InternalUpdateTaskCommit.class}, (proxy, method, args) -> {
                if (method.getName().equals("joinFailed")) {
                    failedJoins.add((Address) args[0]);
                }
                return null;
            }));

    @BeforeClass
    public static void startTimeProvider() {
        // getInstance is tried first so that a provider already started in this JVM is reused;
        // only when it throws is one created and started.
        try {
            ImpreciseDateTimeProvider.getInstance();
        } catch (RuntimeException notStarted) {
            ImpreciseDateTimeProvider.createAndStart(1);
        }
    }

    @Test
    public void commandsComePerPriorityInArrivalOrderInTheLabelsWakeupSlot() {
        PingUpdateTask normalA = add(new PingUpdateTask(UUID.randomUUID(), A, TaskPriority.NORMAL), LabelFeatures.BASIC_PROTOCOL);
        PingUpdateTask normalB = add(new PingUpdateTask(UUID.randomUUID(), B, TaskPriority.NORMAL), LabelFeatures.BASIC_PROTOCOL);
        PingUpdateTask high = add(new PingUpdateTask(UUID.randomUUID(), B, TaskPriority.HIGH), LabelFeatures.BASIC_PROTOCOL);
        PingUpdateTask ping = add(new PingUpdateTask(UUID.randomUUID(), A, TaskPriority.PING), LabelFeatures.BASIC_PROTOCOL);
        // Pings of every priority count as command tasks.
        assertEquals(4, tasks.getCommandUpdateTaskCount());

        // Slot 6 is no label's wakeup slot, so even the HIGH task stays queued.
        assertNull(command(6, TaskPriority.HIGH, null));
        assertSame(high, command(5, TaskPriority.HIGH, null));
        // No LOW task exists, and asking for one does not fall back to other priorities.
        assertNull(command(5, TaskPriority.LOW, null));
        // 261 is 0x105, whose low 8 bits are 5, so it is A's wakeup slot too. A's NORMAL task came
        // before B's and is handed out first.
        assertSame(normalA, command(261, TaskPriority.NORMAL, null));
        assertSame(normalB, command(5, TaskPriority.NORMAL, null));
        // Both NORMAL tasks are gone; each returned task leaves the queue.
        assertNull(command(5, TaskPriority.NORMAL, null));
        assertSame(ping, command(5, TaskPriority.PING, null));
        // With the PING task taken, no task of any kind remains.
        assertEquals(0, tasks.getUpdateTaskCount());
    }

    @Test
    public void aBlockedLabelGetsNoCommandAndOthersOnlyIfTheyTakeCommandsDuringData() {
        PingUpdateTask forA = add(new PingUpdateTask(UUID.randomUUID(), A, TaskPriority.NORMAL), LabelFeatures.EXTENDED_PROTOCOL);
        PingUpdateTask basicB = add(new PingUpdateTask(UUID.randomUUID(), B, TaskPriority.NORMAL), LabelFeatures.BASIC_PROTOCOL);
        PingUpdateTask extendedC = add(new PingUpdateTask(UUID.randomUUID(), C, TaskPriority.NORMAL), LabelFeatures.EXTENDED_PROTOCOL);

        // A is blocked, so its task is passed over; of the others only C, which takes commands
        // during data, qualifies.
        assertSame(extendedC, command(5, TaskPriority.NORMAL, A));
        // B's label has the basic protocol, so with A still blocked nothing is left to give.
        assertNull(command(5, TaskPriority.NORMAL, A));
        // Without a blocked label, the remaining tasks come in arrival order.
        assertSame(forA, command(5, TaskPriority.NORMAL, null));
        assertSame(basicB, command(5, TaskPriority.NORMAL, null));
    }

    @Test
    public void aLabelHasOneJoinAndALateJoinIsDroppedAsFailed() {
        add(new JoinUpdateTask(A, true, Collections.<WirelessChannel>emptySet(), DateTime.now()), LabelFeatures.BASIC_PROTOCOL);
        // A second join for A takes the place of the first, which is why two join tasks, not
        // three, are counted.
        JoinUpdateTask latest = add(new JoinUpdateTask(A, true, Collections.<WirelessChannel>emptySet(), DateTime.now()), LabelFeatures.BASIC_PROTOCOL);
        // B's join is 151 seconds old.
        add(new JoinUpdateTask(B, true, Collections.<WirelessChannel>emptySet(), DateTime.now().minusSeconds(151)), LabelFeatures.BASIC_PROTOCOL);
        assertEquals(2, tasks.getCommandUpdateTaskCount());

        // Only the latest join for A is handed out. B's join is dropped on this query and reported
        // through joinFailed instead.
        assertSame(latest, command(5, TaskPriority.JOIN, null));
        assertNull(command(5, TaskPriority.JOIN, null));
        assertEquals(Collections.singletonList(B), failedJoins);
        assertEquals(0, tasks.getCommandUpdateTaskCount());
    }

    @Test
    public void dataTasksComeByPriorityApartFromCommands() {
        // Initialize tasks are data tasks: they are counted apart and not returned by the command
        // query.
        InitializeUpdateTask low = add(new InitializeUpdateTask(UUID.randomUUID(), A, TaskPriority.LOW), LabelFeatures.BASIC_PROTOCOL);
        InitializeUpdateTask high = add(new InitializeUpdateTask(UUID.randomUUID(), B, TaskPriority.HIGH), LabelFeatures.BASIC_PROTOCOL);
        assertEquals(2, tasks.getDataUpdateTaskCount());
        assertNull(command(5, TaskPriority.HIGH, null));

        assertSame(high, tasks.queryDataUpdateTask(new SlotId(5), TaskPriority.HIGH, SyncProfile.NORMAL));
        // No NORMAL data task exists; data tasks also come only for the requested priority.
        assertNull(tasks.queryDataUpdateTask(new SlotId(5), TaskPriority.NORMAL, SyncProfile.NORMAL));
        assertSame(low, tasks.queryDataUpdateTask(new SlotId(5), TaskPriority.LOW, SyncProfile.NORMAL));
    }

    /**
     * Queued as the access point queues a task: under the slot of the label's address.
     */
    private <T extends UpdateTask> T add(T updateTask, LabelFeatures features) {
        // The slot comes from the task's own address, so each task waits in its label's slot.
        tasks.addUpdateTask(updateTask.getAddress().getSlot(), updateTask, features);
        return updateTask;
    }

    /**
     * Wraps the command query with the NORMAL profile; a null blocked address blocks no label.
     */
    private Object command(int slot, TaskPriority priority, Address blocked) {
        return tasks.queryCommandUpdateTask(new SlotId(slot), priority, blocked, SyncProfile.NORMAL);
    }
}
