/*
 * Tracks a used-to-offered ratio for a named statistic, both over a sliding window of recent
 * samples and in total since the last clear. Subclasses feed samples through addSample, which
 * updates both pairs of sums; the getters divide those sums, all under the instance lock.
 */
package at.draverel.esl.statistic;

import org.apache.commons.collections15.buffer.BoundedFifoBuffer;
import org.apache.commons.collections15.buffer.CircularFifoBuffer;

public class BaseUtilizationSource implements UtilizationSource {

	private final String name;
	
	/**
	 * Parallel windows of used and size values, filled and evicted in step.
	 */
	private final BoundedFifoBuffer<Integer> currentUsedQueue, currentQueue;
	private long currentUsed, current;
	private long totalUsed, total;

	public BaseUtilizationSource(String name) {
		this(name, 64);
	}
	
	public BaseUtilizationSource(String name, int currentSampleSize) {
		this.name = name;
		currentUsedQueue = new CircularFifoBuffer<Integer>(currentSampleSize);
		currentQueue = new CircularFifoBuffer<Integer>(currentSampleSize);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public synchronized double getCurrentUtilization() {
		// Example: a window of 2 holding (1,5) and (3,5) gives 4/10 = 0.4; an empty window gives
		// 0.0.
		return (current != 0) ? (double) currentUsed / current : 0.0;
	}

	@Override
	public synchronized double getAverageUtilization() {
		return (total != 0) ? (double) totalUsed / total : 0.0;
	}

	@Override
	public synchronized void clearCurrentUtilization() {
		currentUsedQueue.clear();
		currentQueue.clear();
		currentUsed = 0L;
		current = 0L;
	}

	@Override
	public synchronized void clearAverageUtilization() {
		totalUsed = 0L;
		total = 0L;
	}

	protected synchronized void addSample(int sampleUsed, int sampleSize) {
		if (sampleUsed > sampleSize) {
			throw new IllegalArgumentException("Illegal sample: sampleUsed larger than sampleSize");
		}
		// the oldest sample drops out of the window when the buffer is full
		if (currentUsedQueue.isFull()) {
			// get returns the oldest entry, which the next add overwrites, so subtracting it first
			// keeps the sums equal to what the window holds.
			currentUsed -= currentUsedQueue.get();
			current -= currentQueue.get();
		}
		currentUsedQueue.add(sampleUsed);
		currentQueue.add(sampleSize);
		
		currentUsed += sampleUsed;
		current += sampleSize;
		
		totalUsed += sampleUsed;
		total += sampleSize;
	}
	
}
