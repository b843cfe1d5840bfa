package at.draverel.toolkit.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

/****************************************************************************
 * This class provides static methods to generate a fallback IP address.
 *****************************************************************************/
public class FallbackIPAddressCalculator
{
    /**
     * Generates a fallback IP address out of a String representing a MAC address.
     *
     * The IP address starts with the link-local prefix 169.254. The next two blocks
     * are generated out of the given MAC address.
     *
     * IMPORTANT: This method only checks the number of blocks of the given MAC address String.
     * The String must represent the MAC address in format xx:xx:xx:xx:xx:xx, where xx
     * is a hex-String of the corresponding byte.
     */
    public static InetAddress calculateFromMAC(String macAddress) throws IllegalArgumentException, UnknownHostException
    {
        String[] splittedMAC = macAddress.split(":");
        if (splittedMAC.length != 6)
        {
            throw new IllegalArgumentException(String.format("Invalid MAC address: %s", macAddress));
        }

        long address = 1;
        for (int index = 0; index < splittedMAC.length; index++)
        {
            address += index * Long.parseLong(splittedMAC[index],16);
        }
        // shift address to 256 ... 65279 (inclusive 256 and 65279)
        address = (address % 65024) + 256;

        // prepend with 1010 1001 1111 1110
        long mask = 0xA9FE0000L;
        address |= mask;

        byte[] ipAddress = new byte[4];
        ipAddress[0] = (byte)(address >> 24);
        ipAddress[1] = (byte)((address & 0xff0000) >> 16);
        ipAddress[2] = (byte)((address & 0xff00) >> 8);
        ipAddress[3] = (byte)(address & 0xff);

        InetAddress fallbackAddress = InetAddress.getByAddress(ipAddress);
        return fallbackAddress;
    }

}
