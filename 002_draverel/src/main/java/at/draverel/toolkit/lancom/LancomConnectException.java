/*
 * Keeps the ConnectResult of a failed connection attempt so a catcher can read it back. The
 * message names that result.
 */
package at.draverel.toolkit.lancom;

public class LancomConnectException extends LancomException {

	private final ConnectResult result;

	public LancomConnectException(ConnectResult result, Throwable exc) {
		super(String.format("Got exception trying to connect. Connection result: %s.", result.name()), exc);
		this.result = result;
	}
	
	public ConnectResult getResult() {
		return result;
	}

}
