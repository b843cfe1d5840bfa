package at.draverel.toolkit.gui.event;

/**
 * This event is fired when the user moves the Edit View's viewport (visible part), if he uses the scroll bars!
 */
public class ViewportMovedEvent implements Event {

	/**
	 * The viewport position x
	 */
	private int viewX;

	/**
	 * The viewport position y
	 */
	private int viewY;

	/**
	 * This constructor sets all object parameters.
	 * @param viewX Sets the viewport position x
	 * @param viewY Sets the viewport position y
	 */
	public ViewportMovedEvent(int viewX, int viewY) {
		// Stored as given, with no bounds check. ViewState.setViewX/setViewY also accept any
		// value, so nothing is clamped on either side.
		this.viewX = viewX;
		this.viewY = viewY;
	}

	public int getViewX() {
		return viewX;
	}

	public int getViewY() {
		return viewY;
	}
}
