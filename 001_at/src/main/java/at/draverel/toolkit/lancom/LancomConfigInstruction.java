/*
 * Lists the settings the SSH client reads or writes. Each entry gives a shell path, the command or
 * key appended to it, and an optional pattern that sendCommand looks for in the reply to confirm
 * success.
 */
package at.draverel.toolkit.lancom;

import java.util.regex.Pattern;

public enum LancomConfigInstruction {
    WIRELESS_CHANNEL_SET("/Setup/Wireless-ePaper/","Channel", LancomConstants.SET_OK),
    /**
     * A null pattern makes sendCommand report success without checking the reply.
     */
    WIRELESS_CHANNEL_GET("/Status/Wireless-ePaper/","Current-Channel", null),
    HOSTNAME("/Setup/WAN/IP-List/"," Internet {Gateway}", LancomConstants.SET_OK),
	IP_ADDRESS("/Setup/TCP-IP/Network-list/","INTRANET", LancomConstants.SET_OK),
    /**
     * SUBNET_MASK has the same path and key as IP_ADDRESS.
     */
    SUBNET_MASK("/Setup/TCP-IP/Network-list/","INTRANET", LancomConstants.SET_OK),
    GATEWAY_ADDRESS("/Setup/IP-Router/IP-Routing-Table/","255.255.255.255 {IP-Netmask} 0.0.0.0 {Peer-or-IP}", LancomConstants.SET_OK),
    DNS_ADDRESS("/Setup/DNS/DNS-List/","Local {IP-Address}", LancomConstants.SET_OK),
    SSH_PORT("/Setup/Config/SSH/", "Port", LancomConstants.SET_OK),
    PORT("/Setup/Wireless-ePaper/", "Port", LancomConstants.SET_OK),
	CONTROLLER_IP("/Status/Wireless-ePaper/", "Controller-IP", LancomConstants.SET_OK),
    WIRELESS_E_PAPER_OPERATING("/Setup/Wireless-ePaper/", "Operating", LancomConstants.SET_OK),
    NAME("/Setup/", "Name", LancomConstants.SET_OK),
    /**
     * The empty path makes the command start the line, which sendString relies on to mask
     * passwords in the log.
     */
    PASSWORD("", "passwd -n ", LancomConstants.PASSWORD_CHANGED),
	REBOOT("/Other/", "Cold-Boot", null),
	LOAD_FIRMWARE("", "LoadFirmware -n", LancomConstants.SET_OK)
    ;

    public final String path;
    public final String command;
    public final Pattern successMsg;

    LancomConfigInstruction(String path, String command, Pattern successMsg) {
        this.path = path;
        this.command = command;
        this.successMsg = successMsg;
    }

    /**
     * Uses valueOf, so an unknown name throws IllegalArgumentException and a null name throws
     * NullPointerException.
     */
    public static LancomConfigInstruction createFromString(String name) {
        return LancomConfigInstruction.valueOf(name);
    }
}
