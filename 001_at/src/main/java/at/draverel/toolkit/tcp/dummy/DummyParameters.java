package at.draverel.toolkit.tcp.dummy;

/**
 * This class represents the various options which can be passed
 * to the dummy factory during channel creation.
 */
public class DummyParameters {

	/**
	 * -1 means never close. The getter then returns -1000, and the sender only closes when that
	 * value is 0 or more.
	 */
	private int closeAfterSeconds = -1;
	
	private long sendIntervalMillis = 1000;
	
	/**
	 * Instantiates a new dummy parameters.
	 */
	public DummyParameters() {
		// nothing to do.
	}
	
	
	/**
	 * Gets the close after seconds in milliseconds.
	 *
	 * @return the close after seconds in millis
	 */
	public long getCloseAfterSecondsInMillis() {
		// The 1000L keeps the product in long arithmetic, so large second counts cannot overflow
		// int. For example, 3 becomes 3000 and -1 becomes -1000.
		return closeAfterSeconds * 1000L;
	}
	
	/**
	 * Sets the close after seconds.
	 *
	 * @param closeAfterSeconds the new close after seconds
	 */
	public void setCloseAfterSeconds(int closeAfterSeconds) {
		this.closeAfterSeconds = closeAfterSeconds;
	}
	
	/**
	 * Gets the send interval in millis.
	 *
	 * @return the send interval in millis
	 */
	public long getSendIntervalMillis() {
		return sendIntervalMillis;
	}
	
	/**
	 * Sets the send interval in millis.
	 *
	 * @param sendIntervalMillis the new send interval in millis
	 */
	public void setSendIntervalMillis(long sendIntervalMillis) {
		this.sendIntervalMillis = sendIntervalMillis;
	}
	
	
}
