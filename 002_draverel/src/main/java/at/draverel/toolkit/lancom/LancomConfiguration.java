/*
 * Stores one string value per configuration option and tracks when the device was discovered. The
 * constructor fills every available option with an empty string, and update, iterator and the
 * typed accessors all work on that map. An empty string means the value is not known, which is how
 * update decides what to copy. The Wireless ePaper operating flag is kept as the text "Manual" or
 * "Off" and exposed as a boolean.
 */
package at.draverel.toolkit.lancom;

import static at.draverel.toolkit.lancom.LancomConfigOption.*;

import java.util.HashMap;
import java.util.Iterator;

public class LancomConfiguration implements Iterable<String> {

	/**
	 * Keyed by option. Every option from getAvalableOptions gets an entry at construction, so
	 * reading one of those options returns "" rather than null until it is set.
	 */
	private final HashMap<LancomConfigOption, String> entrys;

	/**
	 * Stays 0 until setDiscoveryTime is called, so 0 means the configuration has no discovery
	 * time.
	 */
	private long discoveryTime;

	public LancomConfiguration() {
		this.discoveryTime = 0;
		this.entrys = new HashMap<LancomConfigOption, String>();
		// Seeding every option with "" lets update call isEmpty on any available option without a
		// null check.
		for (LancomConfigOption option : LancomConfigOption.getAvalableOptions()) {
			entrys.put(option, "");
		}
	}

	public long getDiscoveryTime() {
		return this.discoveryTime;
	}

	public void setDiscoveryTime(long discoveryTime) {
		this.discoveryTime = discoveryTime;
	}

	/**
	 * Updates this object with all the non-empty values from the passed <i>other</i> configuration.
	 *
	 * @param other the configuration to partially merge with this.
	 */
	public void update(LancomConfiguration other) {
		for (LancomConfigOption option : LancomConfigOption.getAvalableOptions()) {
			// An empty value counts as unknown, so known data is never overwritten with a blank.
			// For example, if this NAME is "ap1" and the other's is "", NAME stays "ap1".
			if (!other.get(option).isEmpty()) {
				set(option, other.get(option));
			}
		}
	}

	public void set(LancomConfigOption option, String value) {
		entrys.put(option, value);
	}

	public String get(LancomConfigOption option) {
		return entrys.get(option);
	}

	/**
	 * Yields the values only, without their options, in the HashMap's hash order rather than the
	 * order in which the options are declared.
	 */
	@Override
	public Iterator<String> iterator() {
		return entrys.values().iterator();
	}

	// @formatter:off
	public String getApId() { return this.get(AP_ID); }
	public void setApId(String id) { this.set(AP_ID, id); }

	public String getDevice() { return this.get(DEVICE); }
	public String getSerialNumber() { return this.get(SERIAL_NUMBER); }
	public void setSerialNumber(String serialNumber) { this.set(SERIAL_NUMBER, serialNumber); }
	public String getName() { return this.get(NAME); }
	public void setName(String name) { this.set(NAME, name); }
	public String getWirelessChannel() { return this.get(WIRELESS_CHANNEL); }
	public void setWirelessChannel(String channel) { this.set(WIRELESS_CHANNEL, channel); }
	public String getFirmwareVersion() { return this.get(FIRMWARE_VERSION); }
	public void setFirmwareVersion(String version) { this.set(FIRMWARE_VERSION, version); }

	public String getAddress() { return this.get(IP_ADDRESS); }
	public void setAddress(String address) { this.set(IP_ADDRESS, address); }
	public String getSubnetMask() { return this.get(SUBNET_MASK); }
	public void setSubnetMask(String subnetMask) { this.set(SUBNET_MASK, subnetMask); }
	public String getGatewayAddress() { return this.get(GATEWAY_ADDRESS); }
	public void setGatewayAddress(String address) { this.set(GATEWAY_ADDRESS, address); }
	public String getDnsAddress() { return this.get(DNS_ADDRESS); }
	public void setDnsAddress(String address) { this.set(DNS_ADDRESS, address); }
	public String getSshPort() { return this.get(SSH_PORT); }
	public void setSshPort(String port) { this.set(SSH_PORT, port); }
	public String getWePort() { return this.get(WIRELESS_E_PAPER_PORT); }
	public void setWePort(String port) { this.set(WIRELESS_E_PAPER_PORT, port); }
	public String getControllerAddress() { return this.get(CONTROLLER_IP); }
	public void setControllerAddress(String address) { this.set(CONTROLLER_IP, address); }
	public String getHttpPort() { return this.get(HTTP_PORT); }
	public void setHttpPort(String port) { this.set(HTTP_PORT, port); }
	public String getHttpsPort() { return this.get(HTTPS_PORT); }
	public void setHttpsPort(String port) { this.set(HTTPS_PORT, port); }

	public boolean getWeOperating() {
		// Only the exact text "Manual" gives true. "Off", the initial "" and any other text give
		// false.
		if (this.get(WIRELESS_E_PAPER_OPERATING).equals("Manual")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores one of the two literal strings that getWeOperating recognises, so a value written
	 * here reads back as the same boolean.
	 */
	public void setWeOperating(boolean operating) {
		if (operating) {
			this.set(WIRELESS_E_PAPER_OPERATING, "Manual");
		} else {
			this.set(WIRELESS_E_PAPER_OPERATING, "Off");
		}
	}

}
