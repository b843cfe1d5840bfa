/*
 * Holds the state of one TLS write-processing pass. The caller fills the fields ending in "In" and
 * reads repeatQueueProcessingOut. Two byte counters stop inner and outer loops that repeat too
 * often, and each outer iteration resets the inner count.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;

import javax.net.ssl.SSLEngineResult;

public class ProcessForWriteContext {

	private static ESLLogger logger = ESLLogger.getLogger(ProcessForWriteContext.class);

	private static final byte LOOP_LIMIT = 100;

	SSLEngineResult enResultIn;
	FlushResult fResultIn;
	boolean repeatWrapIn;
	boolean writeQueueCompletelyEmptyOfUserDataIn;
	boolean repeatQueueProcessingOut; // Tells if the queue processing should be repeated and queued up data written again.

	private byte consecutiveInnerLoopCounter;
	private byte consecutiveOutterLoopCounter;

	private final String connIdStr;

	public ProcessForWriteContext(String connId) {
		this.connIdStr = connId;
		resetLoopLimits();
	}

	void inInnerLoop() {
		this.consecutiveInnerLoopCounter++;
	}

	void inOutterLoop() {
		this.consecutiveOutterLoopCounter++;
		this.consecutiveInnerLoopCounter = 0;
	}

	/**
	 * With LOOP_LIMIT at 100, the test is strictly greater, so the limit is reached on the 101st
	 * consecutive pass of either loop without a reset.
	 */
	boolean reachedLoopLimits() {
		boolean reachedLimits = this.consecutiveInnerLoopCounter > LOOP_LIMIT || this.consecutiveOutterLoopCounter > LOOP_LIMIT;
		if (reachedLimits) {
			logger.debug("%s. Reached LOOP_LIMIT: consecutiveInnerLoopCounter=%d, consecutiveOutterLoopCounter=%d", connIdStr, consecutiveInnerLoopCounter, consecutiveOutterLoopCounter);
		}
		return reachedLimits;
	}

	void resetLoopLimits() {
		logger.debug("%s. Reseting loop limits.", connIdStr);
		this.consecutiveInnerLoopCounter = 0;
		this.consecutiveOutterLoopCounter = 0;
	}

	@Override
	public String toString() {
		// enResultIn and fResultIn must be set before this is called, since both are dereferenced.
		return String.format("%s. ProcessHandshake: OP_TYPE = WRITE, OP_Status = %s, HS_Status = %s, RepeatWrap = %b, FlushResult = %s!", connIdStr, enResultIn.getStatus().name(), enResultIn.getHandshakeStatus().name(), repeatWrapIn, fResultIn.name());
	}
}
