/*
 * Common state for wireless transmitters: the slot pipeline, the settings provider and a single
 * FillSyncQueueCommandCreator that is handed to the pipeline whenever a reply, real or pretended,
 * is added. Shutdown only raises a flag; subclasses must poll shutdownRequested() to stop their
 * work.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

public abstract class WirelessTransmitterBase implements Shutdownable {

	private static ESLLogger logger = ESLLogger.getLogger(WirelessTransmitter.class);

	protected final SlotPipeline slotPipeline;
	protected final ProtocolSettingsProvider protocolSettingsProvider;
	protected final FillSyncQueueCommandCreator commandCreator;

	/**
	 * Volatile so a worker thread polling shutdownRequested() sees the flag set by shutdown() from
	 * another thread.
	 */
	private volatile boolean shutdownRequested;

	public WirelessTransmitterBase(SlotPipeline slotPipeline, ProtocolSettingsProvider protocolSettingsProvider) {
		this.slotPipeline = slotPipeline;
		this.protocolSettingsProvider = protocolSettingsProvider;
		shutdownRequested = false;
		commandCreator = new FillSyncQueueCommandCreator();
	}

	public ProtocolSettings getProtocolSettings() {
		return protocolSettingsProvider.getProtocolSettings();
	}

	protected void pretendAddReply(SlotId slotId) {
		slotPipeline.pretendAddReply(slotId, commandCreator);
	}

	/**
	 * Terminate process.
	 */
	@Override
	public void shutdown() {
		shutdownRequested = true;
		logger.info("Wireless transmitter terminated");
	}

	/**
	 * returns true if <code>shutdown()</code> has been called.
	 */
	protected boolean shutdownRequested() {
		return shutdownRequested;
	}
}
