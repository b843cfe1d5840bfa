package at.draverel.toolkit.tcp;

import at.draverel.toolkit.tcp.tasks.WriteTask;

/**
 * This task shuts down the operation of its channel.
 * 
 */
public class CloseTask extends WriteTask
{

	public CloseTask(TCPCommunicationChannel tcpChannel)
	{
		super(tcpChannel);

	}

	/**
	 * Writes nothing; running this task only shuts the channel down.
	 */
	@Override
	public void run()
	{
		tcpChannel.shutdownOperation();
	}
}
