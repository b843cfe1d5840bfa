package at.draverel.toolkit.tcp;

import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;

import java.nio.ByteBuffer;

/**
 * This special write queue element marks a close of the TCP connection.
 * 
 */
public class CloseWriteQueueElement implements TCPWriteQueueElement
{

	/** The task level. */
	private TCPTaskLevel taskLevel;

	/**
	 * Instantiates a new close write queue element.
	 * 
	 * @param taskLevel the task level
	 */
	public CloseWriteQueueElement(TCPTaskLevel taskLevel)
	{
		this.taskLevel = taskLevel;
	}

	/**
	 * Always returns false. A drain loop that removes elements only on true stops at this element
	 * and never removes it. isClose() is how callers recognise it.
	 */
	@Override
	public boolean transferTo(ByteBuffer buffer)
	{
		/** Close elements do not get transferred to a buffer and thus does nothing. */
		return false;
	}

	@Override
	public TCPTaskLevel getTaskLevel()
	{
		return this.taskLevel;
	}

	@Override
	public boolean isClose()
	{
		return true;
	}
}
