package at.draverel.toolkit.tcp;

/**
 * The result of a flush operation.
 * 
 */
public enum FlushResult
{
	
	/** Flushing is not available. */
	NOT_AVAILABLE(false),
	
	/** The flush was successfull. */
	FULL_FLUSH(false),
	
	/** The flush was not able to write everything to the channel. */
	PARTIAL_FLUSH(true),
	
	/** The flush was not able to write anything to the channel. */
	NOTHING_FLUSHED(true),
	
	/** The flush did not work because of an exception. */
	EXCEPTION(false);

	/** The channel full. */
	private final boolean channelFull;

	/**
	 * Instantiates a new flush result.
	 * 
	 * @param channelFull the channel full
	 */
	FlushResult(boolean channelFull)
	{
		this.channelFull = channelFull;
	}

	/**
	 * Checks if is channel full.
	 * 
	 * @return true, if is channel full
	 */
	public boolean isChannelFull()
	{
		// Only PARTIAL_FLUSH and NOTHING_FLUSHED report a full channel. EXCEPTION and
		// NOT_AVAILABLE report false even when nothing was written.
		return this.channelFull;
	}
}
