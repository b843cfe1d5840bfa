/*
 * Snapshot of a task's progress: bounds and a current value of any type T, a text, and flags for
 * finished and failed. Every field is set once by the constructor and only read afterwards.
 */
package at.draverel.toolkit;

public class Progress<T> {

	private final T min;
	private final T max;
	private final T value;
	private final String text;
	final private boolean finished;
	final private boolean failed;

	public Progress(T min, T max, T value, String text, boolean finished, boolean failed) {
		this.min = min;
		this.max = max;
		this.value = value;
		this.text = text;
		this.finished = finished;
		this.failed = failed;
	}

	public T getMin() {
		return min;
	}

	public T getMax() {
		return max;
	}

	public boolean isFinished() {
		return finished;
	}

	public T getValue() {
		return value;
	}

	public boolean isFailed() {
		return failed;
	}

	public String getText() {
		return text;
	}
}
