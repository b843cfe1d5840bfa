/*
 * Runs one flush attempt on a TLS channel and picks what follows from the result. A full flush
 * calls closeTCPOnly. A partial or empty flush submits a new task whose delay is this one plus a
 * per-result addition. Reaching the delay limit, or getting any other result, calls
 * closeTLSIgnoreTcp(false) and then closeTCPOnly. Each retry is a fresh task carrying its own
 * delay.
 */
package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.FlushResult;
import at.draverel.toolkit.tcp.TLSCommunicationChannel;

public class FlushTask implements Runnable {

	protected final TLSCommunicationChannel commChannel;

	/**
	 * Delay this task was built with; a follow-up task's delay is computed from it, so the value
	 * changes along a retry chain.
	 */
	protected final long delayInSeconds;

	public FlushTask(TLSCommunicationChannel commChannel) {
		this.commChannel = commChannel;
		this.delayInSeconds = commChannel.flushTaskInitialDelayInSeconds();
	}

	protected FlushTask(TLSCommunicationChannel commChannel, long newDelayInSeconds) {
		this.commChannel = commChannel;
		this.delayInSeconds = newDelayInSeconds;
	}

	@Override
	public void run() {
		FlushResult result = commChannel.flush();
		if (result == FlushResult.FULL_FLUSH) {
			commChannel.closeTCPOnly();
		} else if (result == FlushResult.PARTIAL_FLUSH) {
			// Example: with a limit of 30, a task at 25 still resubmits at 25 plus the addition,
			// while a task at 30 closes the channel.
			if(delayInSeconds < commChannel.flushTaskDelayLimitInSeconds()) {
				long newFlushDelayInSeconds = delayInSeconds + commChannel.partialFlushDelayAdditionInSeconds();
				commChannel.submitFlushTask(new FlushTask(commChannel, newFlushDelayInSeconds));
			} else {
				commChannel.closeTLSIgnoreTcp(false);
				commChannel.closeTCPOnly();
			}
		} else if (result == FlushResult.NOTHING_FLUSHED) {
			if(delayInSeconds < commChannel.flushTaskDelayLimitInSeconds()) {
				long newFlushDelayInSeconds = delayInSeconds + commChannel.nothingFlushedDelayAdditionInSeconds();
				commChannel.submitFlushTask(new FlushTask(commChannel, newFlushDelayInSeconds));
			} else {
				commChannel.closeTLSIgnoreTcp(false);
				commChannel.closeTCPOnly();
			}
		} else {
			// All other results.
			commChannel.closeTLSIgnoreTcp(false);
			commChannel.closeTCPOnly();
		}
	}

	public long getDelayInSeconds() {
		return this.delayInSeconds;
	}

}
