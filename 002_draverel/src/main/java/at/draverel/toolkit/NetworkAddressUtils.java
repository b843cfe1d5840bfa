/*
 * Works out IPv4 subnet masks and broadcast addresses from a prefix length, and formats hardware
 * addresses as hex text. Both address methods build a 32-bit mask in a long, split it into four
 * big-endian octets, and pass those to Inet4Address.getByAddress.
 */
package at.draverel.toolkit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddressUtils {

    public static InetAddress networkPrefixToSubnetMask(int networkPrefixLength) throws UnknownHostException {
        long subnetMaskBits = (0xFFFFFFFFL << (32 - networkPrefixLength)) & 0xFFFFFFFFL;
        byte[] subnetMaskBytes = new byte[]{
                (byte) ((subnetMaskBits & 0xFF000000L) >> 24),
                (byte) ((subnetMaskBits & 0x00FF0000L) >> 16),
                (byte) ((subnetMaskBits & 0x0000FF00L) >> 8),
                (byte) ((subnetMaskBits & 0x000000FFL) >> 0)
        };
        return Inet4Address.getByAddress(subnetMaskBytes);
    }

    public static InetAddress calculateBroadcastAddress(Inet4Address ipAddress, int networkPrefixLength) throws UnknownHostException {
        long invertedSubnetMaskBits = 0xFFFFFFFFL >> networkPrefixLength;
        byte[] addressBytes = ipAddress.getAddress();
        byte[] broadcastBytes = new byte[]{
                (byte)(addressBytes[0] | ((invertedSubnetMaskBits & 0xFF000000L) >> 24)),
                (byte)(addressBytes[1] | ((invertedSubnetMaskBits & 0x00FF0000L) >> 16)),
                (byte)(addressBytes[2] | ((invertedSubnetMaskBits & 0x0000FF00L) >> 8)),
                (byte)(addressBytes[3] | ((invertedSubnetMaskBits & 0x000000FFL) >> 0))};
        return Inet4Address.getByAddress(broadcastBytes);
    }

    public static String hardwareAddressToString(byte[] hardwareAddress) {
        if (hardwareAddress == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < hardwareAddress.length; i++) {
            // Each byte becomes two uppercase hex digits, with a colon between them but not after
            // the last. For example, {0x00, 0x1A, 0xFF} gives "00:1A:FF". A negative byte prints
            // as FF, not sign-extended. An empty array gives "".
            buffer.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? ":" : ""));
        }
        return buffer.toString();
    }
}
