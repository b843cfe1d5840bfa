/*
 * IPv4 helpers that work on 32-bit values held in a long. They derive a subnet mask or broadcast
 * address from a prefix length, and format hardware address bytes as colon-separated hex.
 */
package at.draverel.toolkit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddressUtils {

	public static InetAddress networkPrefixToSubnetMask(int networkPrefixLength) throws UnknownHostException {
		// Prefix 24 shifts the all-ones value left by 8, giving 0xFFFFFF00, which is
		// 255.255.255.0. The mask with 0xFFFFFFFF drops bits shifted above bit 31.
		long subnetMaskBits = (0xFFFFFFFFL << (32 - networkPrefixLength)) & 0xFFFFFFFFL;
		byte[] subnetMaskBytes = new byte[] {
			(byte) ((subnetMaskBits & 0xFF000000L) >> 24),
			(byte) ((subnetMaskBits & 0x00FF0000L) >> 16),
			(byte) ((subnetMaskBits & 0x0000FF00L) >> 8),
			(byte) ((subnetMaskBits & 0x000000FFL) >> 0) };
		return Inet4Address.getByAddress(subnetMaskBytes);
	}

	public static InetAddress calculateBroadcastAddress(Inet4Address ipAddress, int networkPrefixLength)
		throws UnknownHostException {
		long invertedSubnetMaskBits = 0xFFFFFFFFL >> (networkPrefixLength);
		byte[] addressBytes = ipAddress.getAddress();
		byte[] broadcastBytes = new byte[] {
			(byte) (addressBytes[0] | ((invertedSubnetMaskBits & 0xFF000000L) >> 24)),
			(byte) (addressBytes[1] | ((invertedSubnetMaskBits & 0x00FF0000L) >> 16)),
			(byte) (addressBytes[2] | ((invertedSubnetMaskBits & 0x0000FF00L) >> 8)),
			(byte) (addressBytes[3] | ((invertedSubnetMaskBits & 0x000000FFL) >> 0)) };
		return Inet4Address.getByAddress(broadcastBytes);
	}

	public static String hardwareAddressToString(byte[] hardwareAddress) {
		StringBuilder buffer = new StringBuilder();
		// Each byte prints as two upper-case hex digits, with a colon between bytes. For example,
		// 0x00, 0x1A, 0xFF gives 00:1A:FF, and an empty array gives an empty string.
		for (int index = 0; index < hardwareAddress.length; index++) {
			buffer.append(String.format("%02X%s", hardwareAddress[index], (index < hardwareAddress.length - 1) ? ":"
				: ""));
		}
		return buffer.toString();
	}
}
