/*
 * Wraps one write on a TCP channel as a normal-level schedulable task. A task built with data
 * passes the array and length to the channel's write, with no special situation. A task built with
 * only a channel calls the channel's no-argument write instead. Any exception from the write is
 * logged rather than propagated, so the thread running the task carries on.
 */
package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.SpecialWriteSituation;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.scheduling.TCPTask;
import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

public class WriteTask implements TCPTask
{
	private static ESLLogger logger = ESLLogger.getLogger(WriteTask.class);

	protected final TCPCommunicationChannel tcpChannel;

	private final byte[] dataArray;

	private final int dataLengthInBytes;

	private final long taskCreationTime;

	public WriteTask(TCPCommunicationChannel tcpChannel)
	{
		this.tcpChannel = tcpChannel;
		// A null array marks this task as the no-argument write case in run; the -1 length is not
		// used then.
		this.dataArray = null;
		this.dataLengthInBytes = -1;
		this.taskCreationTime = System.currentTimeMillis();
	}

	public WriteTask(TCPCommunicationChannel tcpChannel, byte[] dataArray, int dataLengthInBytes)
	{
		this(tcpChannel, dataArray, dataLengthInBytes, System.currentTimeMillis());
	}

	public WriteTask(TCPCommunicationChannel tcpChannel, byte[] dataArray, int dataLengthInBytes, long taskCreationTime)
	{
		this.tcpChannel = tcpChannel;
		// With debug logging on, this constructor reads the array's length, so the array must be
		// non-null then.
		if (logger.isDebugEnabled()) {
		    logger.debug("WriteTask: array.length = %d, dataLength = %d.", dataArray.length, dataLengthInBytes);
		}

		this.dataArray = dataArray;
		this.dataLengthInBytes = dataLengthInBytes;
		this.taskCreationTime = taskCreationTime;
	}

	@Override
	public void run()
	{
        try
        {
            if(this.dataArray != null)
            {
                this.tcpChannel.write(this.dataArray, this.dataLengthInBytes, SpecialWriteSituation.NONE);
            }
            else
            {
                this.tcpChannel.write();
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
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
