package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Attributes of an appliance: a fixed type name and a "core"-based default hostname.
 */
public class DefaultApplianceSystemAttributes extends DefaultSystemAttributes {

    /**
     * Loads all system properties from persistent storage.
     *
     * @param platformStorage   The platform storage to use for lookup of the system properties.
     * @param failOnMissingApId If true a {@link InitializationException} will be thrown, if the loading of
     *                          the system attribute {@link SystemAttributes#getId()} failed.
     */
    public DefaultApplianceSystemAttributes(PlatformStorage platformStorage, boolean failOnMissingApId, DeviceMode initialDeviceMode) throws SerializeException, InitializationException {
        super(platformStorage, failOnMissingApId, initialDeviceMode);
    }

    @Override
    public String getDefaultHostname() {
        // For example, ID 7 gives "core-7". Zero, the value used when no ID is stored, gives plain
        // "core".
        if (getId() > 0) {
            return String.format("core-%d", getId());
        } else {
            return "core";
        }
    }

    @Override
    public String getDeviceTypeName() {
        return "Appliance";
    }
}
