/*
 * Names each command the client can send to the access point as a configuration-tree path, a key
 * and the pattern expected in the reply. The client joins path and key into a command line, for
 * example "set /Setup/Wireless-ePaper/Channel 5".
 */
package at.draverel.toolkit.lancom;

import java.util.regex.Pattern;

/**
 * Enumeration of possibly interesting instructions
 */
public enum LancomConfigInstruction
{
	WIRELESS_CHANNEL_SET("/Setup/Wireless-ePaper/", "Channel", LancomConstants.SET_OK),
	WIRELESS_CHANNEL_GET("/Status/Wireless-ePaper/", "Current-Channel", null),
	HOSTNAME("/Setup/WAN/IP-List/", " Internet {Gateway}", LancomConstants.SET_OK),
	IP_ADDRESS("/Setup/TCP-IP/Network-list/", "INTRANET", LancomConstants.SET_OK),
	/**
	 * Same path and key as IP_ADDRESS; the client tells the two apart only by the constant,
	 * skipping the reply check for IP_ADDRESS alone.
	 */
	SUBNET_MASK("/Setup/TCP-IP/Network-list/", "INTRANET", LancomConstants.SET_OK),
	GATEWAY_ADDRESS("/Setup/IP-Router/IP-Routing-Table/", "255.255.255.255 {IP-Netmask} 0.0.0.0 {Peer-or-IP}", LancomConstants.SET_OK),
	DNS_ADDRESS("/Setup/DNS/DNS-List/", "Local {IP-Address}", LancomConstants.SET_OK),
	SSH_PORT("/Setup/Config/SSH/", "Port", LancomConstants.SET_OK),
	PORT("/Setup/Wireless-ePaper/", "Port", LancomConstants.SET_OK),
	CONTROLLER_IP("/Status/Wireless-ePaper/", "Controller-IP", LancomConstants.SET_OK),
	WIRELESS_E_PAPER_OPERATING("/Setup/Wireless-ePaper/", "Operating", LancomConstants.SET_OK),
	NAME("/Setup/", "Name", LancomConstants.SET_OK),
	/**
	 * The empty path makes path plus key start with "passwd -n ", the prefix sendString looks for
	 * to hide the line from logs and exception messages.
	 */
	PASSWORD("", "passwd -n ", LancomConstants.PASSWORD_CHANGED),
    REBOOT("/Other/",  "Cold-Boot", null);

	public final String path;
	public final String command;
	/**
	 * Searched with find() anywhere in the reply; null means the command counts as accepted
	 * without checking.
	 */
	public final Pattern successMsg;

	LancomConfigInstruction(String path, String command, Pattern successMsg)
	{
		this.path = path;
		this.command = command;
		this.successMsg = successMsg;
	}
	
	/**
	 * Creates a LancomConfigInstruction from its string name
	 * 
	 * @param name
	 * @return the instruction
	 */
	public static LancomConfigInstruction createFromString(String name)
	{
		// Enum.valueOf needs the exact constant name and throws IllegalArgumentException for an
		// unknown one.
		return valueOf(name);
	}
}
