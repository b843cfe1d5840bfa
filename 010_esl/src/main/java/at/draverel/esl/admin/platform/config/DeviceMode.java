/*
 * Selects which kind of device the platform runs as.
 */
package at.draverel.esl.admin.platform.config;

public enum DeviceMode {
    CORE_APPLIANCE,
    CORE_APPLIANCE_MINI,
    ACCESSPOINT,
    ACCESSPOINT_2018
}
