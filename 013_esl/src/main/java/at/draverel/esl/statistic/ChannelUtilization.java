/*
 * Turns locked milliseconds into samples: lockChannel accumulates time, and applyCurrentSample
 * records it against the elapsed time, clamped so 150 ms locked over 100 ms counts as 100/100,
 * then resets to zero.
 */
package at.draverel.esl.statistic;

public class ChannelUtilization extends BaseUtilizationSource {

	private int timeLocked;
	
	public ChannelUtilization(int logicalChannel) {
		super(String.format("Channel %d", logicalChannel));
	}
	
	public void lockChannel(int timeInMilliseconds) {
		timeLocked += timeInMilliseconds;
	}
	
	public void applyCurrentSample(int timePassed) {
		addSample(Math.min(timePassed, timeLocked), timePassed);
		timeLocked = 0;
	}
	
}
