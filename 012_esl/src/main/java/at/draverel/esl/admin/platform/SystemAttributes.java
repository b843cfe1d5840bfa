package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

public interface SystemAttributes {

    String getDeviceTypeName();

    /**
     * Accesspoint ID
     */
    int getId();

    /**
     * Serial number
     */
    String getSerial();

    /**
     * Revision
     */
    int getRevision();

    /**
     * Get default hostname
     */
    String getDefaultHostname();

    /**
     * The file-backed implementation rejects negative IDs and persists the value before updating
     * it in memory.
     */
    void setId(int accessPointId) throws Exception;

    void setSerial(String serial) throws Exception;

    void setRevision(int revision) throws Exception;

    DeviceMode getDeviceMode();

    /**
     * Dynamic adaption of device mode
     *
     * @param mode the device mode to set
     * @throws Exception Thrown if the device mode cannot be set
     */
    void setDeviceMode(DeviceMode mode) throws Exception;

    /**
     * Re-reads the persisted values. The file-backed implementation throws InitializationException
     * when a required ID is absent or a password file is unreadable.
     */
    void reload() throws SerializeException, InitializationException;

    /**
     * This method lets the archfw store a claimId.
     *
     * @param claimId The claimId that should be handled
     * @throws Exception Thrown if the claimId cannot be stored
     */
    void setClaimId(String claimId) throws Exception;

}
