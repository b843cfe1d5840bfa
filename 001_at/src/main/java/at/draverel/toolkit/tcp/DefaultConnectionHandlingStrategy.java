package at.draverel.toolkit.tcp;

import java.util.LinkedList;

/**
 * This default implementation calls the handlers that were registered at the strategy
 * (connection accept and disconnect events).
 * 
 */
public class DefaultConnectionHandlingStrategy implements ServerConnectionHandlingStrategy
{

	/** The handlers. */
	private LinkedList<TCPConnectionEventHandler> handlers;

	public DefaultConnectionHandlingStrategy()
	{
		this.handlers = new LinkedList<>();
	}

	/**
	 * Adds the.
	 * 
	 * @param handler the handler to be used by the strategy to accept or reject connections
	 */
	public void add(TCPConnectionEventHandler handler)
	{
		// Handlers are not deduplicated; a handler added twice is called twice.
		this.handlers.add(handler);
	}

	@Override
	public boolean acceptNew(TCPSource source) 
	{
		for (TCPConnectionEventHandler handler : handlers)
		{
			/** The handlers are called in their order of registration and the iteration stops as soon as one handler accepts the connection. */
			if (handler.acceptConnection(source))
				return true;
		}
		// With no handlers registered, every new connection is rejected.
		return false;
	}

	@Override
	public void detectedDisconnect(TCPCommunicationChannel comChannel) 
	{
		// Unlike acceptNew, every handler is notified, in registration order.
		for (TCPConnectionEventHandler handler : handlers)
			handler.detectedDisconnect(comChannel);
	}
}
