package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

/*
 * Very similar to the DefaultSystemAttributes, only naming is done independent of the device type.
 */
public class GenericSystemAttributes extends DefaultSystemAttributes {

    public GenericSystemAttributes(PlatformStorage storage) throws SerializeException, InitializationException {
        super(storage, false, null);
    }

    /**
     * The hostname is fixed and does not depend on the access point ID.
     */
    @Override
    public String getDefaultHostname() {
        return "acme";
    }

    @Override
    public String getDeviceTypeName() {
        // Returns an empty string rather than null, so callers can use the value directly.
        return "";
    }
}
