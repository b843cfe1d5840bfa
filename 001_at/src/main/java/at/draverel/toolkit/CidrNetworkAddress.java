/*
 * Parses an address rule that contains a slash into a subnet and answers whether a given address
 * lies in it. Inclusive host count is switched on, so the network and broadcast addresses count as
 * part of the range, and toString gives the CIDR signature.
 */
package at.draverel.toolkit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.util.SubnetUtils;

public class CidrNetworkAddress implements NetworkAddress {


	private final SubnetUtils subnet;

	public CidrNetworkAddress(String address) {
		this.subnet = parseAddress(address);
		this.subnet.setInclusiveHostCount(true);
	}

	private SubnetUtils parseAddress(String address) {
		if (address != null) {
			String[] split = StringUtils.split(address, "/");
			if (split.length == 2) {
				String subnet = split[1];
				String[] splitted = StringUtils.split(subnet, ".");

				if (splitted.length == 4) {
					return new SubnetUtils(split[0], split[1]);
				} else {
					return new SubnetUtils(address);
				}

			}
		}

		throw new IllegalArgumentException(String.format("Invalid address %s", address));
	}

	@Override
	public boolean isValid(String address) {
		return subnet.getInfo().isInRange(address);
	}

	@Override
	public String toString() {
		return subnet.getInfo().getCidrSignature();
	}
}
