/*
 * Holds a channel's selection key and a lock that guards changes to the key's interest set.
 * Subclasses assign the key and supply register. registerWith calls register, logs any
 * registration failure instead of throwing it, and returns the key field. baseClose cancels the
 * key before closing the given channel.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.IllegalSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The base implementation of the TCPChannel interface.
 * 
 */
public abstract class BaseTCPChannel implements TCPChannel
{

	/** The log. */
	private static ESLLogger logger = ESLLogger.getLogger(BaseTCPChannel.class);

	/** The key. */
	protected SelectionKey key;

	/** The interest op lock. */
	protected Lock interestOpLock;

	/**
	 * Instantiates a new base tcp channel.
	 */
	public BaseTCPChannel()
	{
		// One lock per channel. addInterestOp and removeInterestOp share it, so their
		// read-modify-write of the interest set cannot lose each other's bits.
		this.interestOpLock = new ReentrantLock();
	}

	@Override
	public void addInterestOp(int op)
	{
		try
		{
			this.interestOpLock.lock();
			// OR keeps the bits already set. For example, OP_READ (1) combined with OP_WRITE (4)
			// gives 5.
			this.key.interestOps(key.interestOps() | op);
		}
		catch (Exception e)
		{
			// A failure, such as a null or cancelled key, is only logged at debug level and never
			// reaches the caller.
			logger.logExceptionIfDebugEnabled(e);
		}
		finally
		{
			this.interestOpLock.unlock();
		}
	}

	@Override
	public void removeInterestOp(int op)
	{
		try
		{
			this.interestOpLock.lock();
			// Masking with the complement clears only op. For example, 5 & ~4 leaves 1, which is
			// OP_READ.
			this.key.interestOps(key.interestOps() & (~op));
		}
		catch (Exception e)
		{
			logger.logExceptionIfDebugEnabled(e);
		}
		finally
		{
			this.interestOpLock.unlock();
		}
	}

	@Override
	public abstract boolean creationSuccessful();

	@Override
	public SelectionKey registerWith(Selector selector)
	{
		try
		{
			this.register(selector);
		}
		catch (ClosedSelectorException cse)
		{
			logger.error("The selector with which we are trying to register is already closed.");
			logger.logExceptionIfDebugEnabled(cse);
		}
		catch (IllegalBlockingModeException ibme)
		{
			logger.error("The channel is in blocking mode.");
			logger.logExceptionIfDebugEnabled(ibme);
		}
		catch (IllegalSelectorException ise)
		{
			logger.error("The selector does not match with the channel.");
			logger.logExceptionIfDebugEnabled(ise);
		}
		catch (CancelledKeyException cke)
		{
			logger.error("Trying to register a channel, whose key has previouslly been canceled, but not yet removed by the select operation.");
			logger.logExceptionIfDebugEnabled(cke);
		}
		catch (IllegalArgumentException iae)
		{
			logger.error("Trying to register an operation not supported by this channel.");
			logger.logExceptionIfDebugEnabled(iae);
		}
		catch (ClosedChannelException cce)
		{
			logger.error("The channel being registered is already closed.");
			logger.logExceptionIfDebugEnabled(cce);
		}

		// The key field is returned whether or not register succeeded, so after a failure the
		// caller gets whatever the field held before, null if it was never set.
		return this.key;
	}

	/**
	 * Base close.
	 * 
	 * @param channel the channel to be closed
	 */
	protected void baseClose(Closeable channel)
	{
		// The key is cancelled first so the selector stops selecting this channel. A null key
		// means the channel was never registered.
		if (this.key != null)
			this.key.cancel();

		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException closeIoe)
			{
				// A close failure is logged, not rethrown.
				logger.logException(closeIoe);
			}
		}
	}

	/**
	 * Register.
	 * 
	 * @param selector the selector
	 * @throws ClosedChannelException the closed channel exception
	 */
	protected abstract void register(Selector selector) throws ClosedChannelException;
}
