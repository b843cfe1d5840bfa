/*
 * Flush task variant whose run passes its stored delay to the channel's wrapFlush instead of
 * flushing and choosing a follow-up itself.
 */
package at.draverel.toolkit.tcp.tasks;

import at.draverel.toolkit.tcp.TLSCommunicationChannel;

public class WrapFlushTask extends FlushTask implements Runnable {

	public WrapFlushTask(TLSCommunicationChannel commChannel) {
		super(commChannel);
	}

	public WrapFlushTask(TLSCommunicationChannel commChannel, long newDelayInSeconds) {
		super(commChannel, newDelayInSeconds);
	}

	@Override
	public void run() {
		commChannel.wrapFlush(delayInSeconds);
	}
}
