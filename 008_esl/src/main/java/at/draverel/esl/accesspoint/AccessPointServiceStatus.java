/*
 * Reads typed values from the key-value properties of a ServiceStatus that an access point
 * reports. Most getters parse the property when it is present. When it is missing or empty they
 * fall back to 0, false, null or ConnectionStatus.UNKNOWN. AccessPointServiceClient builds one per
 * status query, uses getVersion to pick its request strategy and takes getAccessPointId as its new
 * id.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.Version;

public class AccessPointServiceStatus {
	
	private final ServiceStatus serviceStatus;
	
	public AccessPointServiceStatus(ServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
	
	public ServiceStatus getServiceStatus() {
		return serviceStatus;
	}
	
	public String getAdapterName() {
		return serviceStatus.getPropertyValue("adapter-name");
	}
	
	/**
	 * Returns a Boolean so that a missing value is null, distinct from false. Boolean.valueOf
	 * reads any text other than true, in any case, as false.
	 */
	public Boolean isAutoConfig() {
		String value = serviceStatus.getPropertyValue("auto-config");
		return isValidString(value) ? Boolean.valueOf(value) : null;
	}
	
	public String getBroadcastAddress() {
		return serviceStatus.getPropertyValue("broadcast");
	}

	public int getBuild() {
		String value = serviceStatus.getPropertyValue("build");
		// Integer.valueOf throws NumberFormatException for a non-numeric value; the result is
		// unboxed to int.
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}

	public WirelessChannel getChannel() {
		String value = serviceStatus.getPropertyValue("channel");
		return isValidString(value) ? WirelessChannel.fromString(value) : null;
	}

	public String getServer() {
		return serviceStatus.getPropertyValue("server-hostname");
	}

	public String getDeviceType() {
		return serviceStatus.getPropertyValue("device-type");
	}

	public Version getFirmwareVersion() {
		String value = serviceStatus.getPropertyValue("firmware-version");
		return isValidString(value) ? Version.fromString(value) : null;
	}

	public int getHardwareRevision() {
		String value = serviceStatus.getPropertyValue("hardware-revision");
		// When hardware-revision is missing or empty, the hardware-version property is read
		// instead, and 0 is returned when both are absent.
		return isValidString(value) ? Integer.valueOf(value) : getDeprecatedHardwareRevision();
	}
	
	private int getDeprecatedHardwareRevision() {
		String value = serviceStatus.getPropertyValue("hardware-version");
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}
	
	public String getHostname() {
		return serviceStatus.getPropertyValue("hostname");
	}

	public int getAccessPointId() {
		String value = serviceStatus.getPropertyValue("id");
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}

	public String getSerial() {
		return serviceStatus.getPropertyValue("serial");
	}

	public boolean hasValidRoamingTable() {
		String value = serviceStatus.getPropertyValue("roaming-table-valid");
		return isValidString(value) ? Boolean.valueOf(value) : false;
	}

	public int getPingIntervall() {
		// Keeps only the text before the first space, so "30 s" gives 30. There is no default for
		// a missing property here.
		return Integer.parseInt(serviceStatus.getPropertyValue("ping-interval").split(" ")[0]);
	}

	public int getTasksCount() {
		String value = serviceStatus.getPropertyValue("tasks");
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}

	public int getTasksSize() {
		String value = serviceStatus.getPropertyValue("task-size");
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}

	public Version getVersion() {
		String value = serviceStatus.getPropertyValue("version");
		return isValidString(value) ? Version.fromString(value) : null;
	}
	
	public ConnectionStatus getConnectionStatus() {
		String value = serviceStatus.getPropertyValue("status");
		// ConnectionStatus.valueOf needs the exact constant name; any other text throws
		// IllegalArgumentException.
		return isValidString(value) ? ConnectionStatus.valueOf(value) : ConnectionStatus.UNKNOWN;
	}
	
	public boolean isThinAPModeEnabled() {
		String value = serviceStatus.getPropertyValue("thinap-mode");
		return isValidString(value) ? Boolean.valueOf(value) : false;
	}

	public boolean isOutboundModeEnabled() {
		String value = serviceStatus.getPropertyValue("outbound-mode");
		return isValidString(value) ? Boolean.valueOf(value) : false;
	}

	public boolean getProtocolTLSEnabled() {
		String value = serviceStatus.getPropertyValue("protocol-tls");
		return isValidString(value) ? Boolean.valueOf(value) : false;
	}

	public String getApcAddress() {
		return serviceStatus.getPropertyValue("apc-address");
	}

	public int getApcPort() {
		String value = serviceStatus.getPropertyValue("apc-port");
		return isValidString(value) ? Integer.valueOf(value) : 0;
	}

	private boolean isValidString(String string) {
		// Whitespace-only text counts as valid, so it is parsed rather than replaced by a default.
		return ((string != null) && (!string.isEmpty()));
	}
}
