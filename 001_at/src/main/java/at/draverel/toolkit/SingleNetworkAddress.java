/*
 * Matches only the exact string it was built with, formatting and case included, and a null
 * argument never matches.
 */
package at.draverel.toolkit;

public class SingleNetworkAddress implements NetworkAddress {


	private final String address;

	public SingleNetworkAddress(final String address) {
		this.address = address;
	}

	@Override
	public boolean isValid(final String address) {
		return address != null && address.equals(this.address);
	}

	@Override
	public String toString() {
		return address;
	}
}
