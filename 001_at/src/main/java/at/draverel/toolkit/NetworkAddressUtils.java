/*
 * Static helpers for IPv4 subnet masks and broadcast addresses, colon-separated hex formatting of
 * hardware addresses, and parsing of address rules. A rule with a slash becomes a
 * CidrNetworkAddress, any other a SingleNetworkAddress, and a semicolon-separated list becomes a
 * list of such rules.
 */
package at.draverel.toolkit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NetworkAddressUtils {

    public static InetAddress networkPrefixToSubnetMask(int networkPrefixLength) throws UnknownHostException {
        long subnetMaskBits = 0xFFFFFFFFL;
        subnetMaskBits = subnetMaskBits << (32 - networkPrefixLength);
        subnetMaskBits = subnetMaskBits & 0xFFFFFFFFL;
        byte[] subnetMaskAddress = new byte[]{
                (byte) ((subnetMaskBits & 0xFF000000L) >> 24),
                (byte) ((subnetMaskBits & 0x00FF0000L) >> 16),
                (byte) ((subnetMaskBits & 0x0000FF00L) >> 8),
                (byte) ((subnetMaskBits & 0x000000FFL) >> 0),
        };
        return Inet4Address.getByAddress(subnetMaskAddress);
    }

    public static InetAddress calculateBroadcastAddress(Inet4Address ipAddress, int networkPrefixLength) throws UnknownHostException {
        long invertedSubnetMaskBits = 0xFFFFFFFFL >> networkPrefixLength;
        byte[] ipAddressBytes = ipAddress.getAddress();
        // Each octet is ORed with its slice of the host mask, which sets every host bit and keeps
        // the network bits.
        byte[] broadcastAddressBytes = new byte[]{
                (byte) (ipAddressBytes[0] | ((invertedSubnetMaskBits & 0xFF000000L) >> 24)),
                (byte) (ipAddressBytes[1] | ((invertedSubnetMaskBits & 0x00FF0000L) >> 16)),
                (byte) (ipAddressBytes[2] | ((invertedSubnetMaskBits & 0x0000FF00L) >> 8)),
                (byte) (ipAddressBytes[3] | ((invertedSubnetMaskBits & 0x000000FFL) >> 0)),
        };

        return Inet4Address.getByAddress(broadcastAddressBytes);
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons, e.g. {0x0A, 0xFF} gives
     * 0A:FF; both null and an empty array give an empty string.
     */
    public static String hardwareAddressToString(byte[] address) {
        if (address == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            buffer.append(
                    String.format(
                            "%02X%s",
                            address[i],
                            (i < address.length - 1) ? ":" : ""
                    )
            );
        }

        return buffer.toString();
    }

    /**
     * Null is rejected; any slash selects CIDR parsing, which throws IllegalArgumentException on
     * malformed input, and any other string is kept verbatim as one exact address.
     */
    public static NetworkAddress parseNetworkAddress(String address) {
        if (address == null) {
            throw new IllegalArgumentException("Address must not be null");
        } else {
            if (address.contains("/")) {
                return new CidrNetworkAddress(address);
            } else {
                return new SingleNetworkAddress(address);
            }
        }
    }

    public static Collection<NetworkAddress> parseNetworkAddresses(String addresses) {
        if (addresses == null) {
            throw new IllegalArgumentException("Address must not be null");
        } else {
            // StringUtils.split drops empty tokens, so "a;;b" gives two rules and an empty string
            // gives an empty list.
            String[] split = StringUtils.split(addresses, ";");
            List<NetworkAddress> result = new ArrayList<>();
            for (String address : split) {
                NetworkAddress networkAddress = parseNetworkAddress(address);
                if (networkAddress != null) {
                    result.add(networkAddress);
                }
            }

            return result;
        }
    }

    public static void main(String[] args) {
        String a1 = "10.18.0.0/16";
        System.out.println(parseNetworkAddresses(a1).iterator().next().toString());
    }
}
