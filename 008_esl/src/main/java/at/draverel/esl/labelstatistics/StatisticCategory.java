/*
 * Lists the kinds of label statistics. Each constant pairs a short identifier string with a longer
 * description for display, and both are fixed when the constant is created.
 */
package at.draverel.esl.labelstatistics;

public enum StatisticCategory {

	CONNECTION_STATUS("ConnectionStatus", "Connection Status"), BATTERY_STATUS("BatteryStatus",
			"Battery Status"), SYNC_QUALITY("SyncQuality",
					"Sync Quality"), RSSI("RSSI", "RSSI Value"), LQI("LQI", "LQI Value"), HARDWARE_ERRORS(
							"HardwareErrors", "Hardware Errors"), ENCRYPTION_STATUS("EncryptionStatus",
									"Encryption Status"), LABEL_DISTRIBUTION("LabelDistribution",
											"Label Distribution Among Access Points");

	/**
	 * Compact key such as "SyncQuality" for SYNC_QUALITY, without spaces, unlike the description.
	 */
	private final String identifier;
	private final String description;

	private StatisticCategory(final String identifier, final String description) {
		this.identifier = identifier;
		this.description = description;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public String getDescription() {
		return this.description;
	}

}
