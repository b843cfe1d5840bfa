package at.draverel.esl.admin.platform.config;

/**
 * Indicates the device mode the appliance server is running in
 */
public enum DeviceMode {
    /**
     * Indicates a running ESL appliance
     */
    CORE_APPLIANCE,

    /**
     * Indicates a running ESL appliance mini
     */
    CORE_APPLIANCE_MINI,

    /**
     * Indicates a running ESL access point
     */
    ACCESSPOINT
}
