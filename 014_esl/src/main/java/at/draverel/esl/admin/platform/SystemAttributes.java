package at.draverel.esl.admin.platform;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Represents the access point configuration interface
 */
public interface SystemAttributes {

    /**
     * Returns the device type
     */
    public AccessPointType getDeviceType();

    /**
     * Returns the access point ID value
     */
    public int getAccessPointId();

    /**
     * Returns the access point revision number
     */
    public int getRevision();

    /**
     * Returns the access point serial number
     */
    public String getSerial();

    /**
     * Loads the default password
     */
    public void loadDefaultPassword() throws SerializeException, InitializationException;

    /**
     * Returns the default password
     */
    public Password getDefaultPassword();

    /**
     * Returns the password which is currently configured
     */
    public Password getPassword();

    /**
     * Configures a new password
     *
     * @throws Exception when function fails
     */
    public void setPassword(Password password) throws Exception;
}
