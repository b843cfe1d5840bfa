package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.SpecialWriteSituation;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TLSCommunicationChannel;

/**
 * This task is used to do an internal write to the {@link TLSCommunicationChannel}
 * in order to simulate a write that CAN actually occur. The task is intended to
 * do the following:
 * <ul><li>Simulate a read-triggered write.</li>
 * <li>Simulate an application write after a previous actual application write
 * resulted in a {@link CloseBy} result.</li>
 * <li>Simulate an automatic close due to a timeout.</li>
 * </ul>
 */
public class InternalCloseTask extends InternalTask {

    /** The socket channel which is performing this task. */
    private final TLSCommunicationChannel tlsChannel;

    /** An enum value which {@link #run()} passes to the {@link #tlsChannel}. */
    private final SpecialWriteSituation specialWriteSituation;

    /**
     * Private, so only the three factory methods create tasks and the situation is always one of
     * the three close values. As an InternalTask it runs at INTERNAL level and reports a task time
     * of zero.
     */
    private InternalCloseTask(TLSCommunicationChannel tlsChannel, SpecialWriteSituation specialWriteSituation)
    {
        // Neither argument is checked; a null channel fails only when run() invokes write.
        this.tlsChannel = tlsChannel;
        this.specialWriteSituation = specialWriteSituation;
    }

    @Override
    public TCPCommunicationChannel getChannel() {
        return this.tlsChannel;
    }

    @Override
    public void run()
    {
        // Passes no data and a length of zero; only the special situation describes what this
        // write is for.
        this.tlsChannel.write(null, 0, this.specialWriteSituation);
    }

    @Override
    public String toString() {
        // Only the situation is printed, not the channel.
        final StringBuilder builder = new StringBuilder();
        builder.append("InternalCloseTask [specialWriteSituation=");
        builder.append(this.specialWriteSituation);
        builder.append("]");
        return builder.toString();
    }

    /** Creates an {@code InternalCloseTask} for a read-triggered write. Doing
     * so implies that the corresponding {@link SpecialWriteSituation} shall
     * be {@link SpecialWriteSituation#READ_TRIGGERED_CLOSE}.
     * @param tlsChannel the {@link TLSCommunicationChannel} whose {@link
     * TLSCommunicationChannel#write(byte[], int, SpecialWriteSituation)} method shall
     * be invoked for the task.
     * @return the newly created task.
     */
    public static InternalCloseTask createReadTriggeredCloseTask(TLSCommunicationChannel tlsChannel)
    {
        return new InternalCloseTask(tlsChannel, SpecialWriteSituation.READ_TRIGGERED_CLOSE);
    }

    /** Creates an {@code InternalCloseTask} for an application-interaction-triggered
     * write. Doing so implies that the corresponding {@link SpecialWriteSituation}
     * shall be {@link SpecialWriteSituation#APPLICATION_TRIGGERED_CLOSE}.
     * @param tlsChannel the {@link TLSCommunicationChannel} whose {@link
     * TLSCommunicationChannel#write(byte[], int, SpecialWriteSituation)} method shall
     * be invoked for the task.
     * @return the newly created task.
     */
    public static InternalCloseTask createAppTriggeredCloseTask(TLSCommunicationChannel tlsChannel)
    {
        return new InternalCloseTask(tlsChannel, SpecialWriteSituation.APPLICATION_TRIGGERED_CLOSE);
    }

    /** Creates an {@code InternalCloseTask} for a timeout-triggered write. Doing
     * so implies that the corresponding {@link SpecialWriteSituation} shall be
     * {@link SpecialWriteSituation#TIMEOUT_TRIGGERED_CLOSE}.
     * @param tlsChannel the {@link TLSCommunicationChannel} whose {@link
     * TLSCommunicationChannel#write(byte[], int, SpecialWriteSituation)} method shall
     * be invoked for the task.
     * @return the newly created task.
     */
    public static InternalCloseTask createTimeoutTriggeredCloseTask(TLSCommunicationChannel tlsChannel)
    {
        return new InternalCloseTask(tlsChannel, SpecialWriteSituation.TIMEOUT_TRIGGERED_CLOSE);
    }
}
