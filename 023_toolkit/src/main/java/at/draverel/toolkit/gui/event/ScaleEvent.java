package at.draverel.toolkit.gui.event;

/**
 * This event is fired whenever the user scales the canvas.
 */
public class ScaleEvent implements Event {

	/**
	 * The relative scale change
	 */
	public int relativeScale;

	/**
	 * Creates a new Event that tells the Edit View about a scale change.
	 * @param relativeScale the relative scale change
	 */
	public ScaleEvent(int relativeScale) {
		// This is a delta, not an absolute scale. Passed to ViewState.setScale, 12 + 1 would be
		// clamped back to 12.
		this.relativeScale = relativeScale;
	}

	public int getRelativeScale() {
		return relativeScale;
	}
}
