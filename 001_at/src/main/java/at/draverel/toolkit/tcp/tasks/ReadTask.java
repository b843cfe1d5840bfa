/*
 * Wraps one read on a TCP channel as a schedulable task at normal level. Running it calls the
 * channel's read. The scheduler can ask it for its channel and a task time.
 */
package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.scheduling.TCPTask;
import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

public class ReadTask implements TCPTask {

	private final TCPCommunicationChannel tcpChannel;

	private final long taskCreationTime;

	public ReadTask(TCPCommunicationChannel tcpChannel)
	{
		this.tcpChannel = tcpChannel;
		// Without an explicit time, the task time is zero.
		this.taskCreationTime = 0L;
	}

	public ReadTask(TCPCommunicationChannel tcpChannel, long taskCreationTime)
	{
		this.tcpChannel = tcpChannel;
		this.taskCreationTime = taskCreationTime;
	}

	@Override
	public void run()
	{
		this.tcpChannel.read();
	}

	@Override
	public long getTaskTime() {
		return this.taskCreationTime;
	}

	@Override
	public TCPCommunicationChannel getChannel() {
        return this.tcpChannel;
    }

    @Override
    public TCPTaskLevel getTaskLevel() {
        return TCPTaskLevel.NORMAL;
    }
}
