/*
 * Defines the device identity that platform code reads and changes: ID, serial, revision, default
 * hostname, device mode and claim ID. Setters may throw any exception, and reload re-reads the
 * stored values.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

public interface SystemAttributes {
    String getDeviceTypeName();

    int getId();

    String getSerial();

    int getRevision();

    String getDefaultHostname();

    void setId(int accessPointId) throws Exception;

    void setSerial(String serial) throws Exception;

    void setRevision(int revision) throws Exception;

    DeviceMode getDeviceMode();

    void setDeviceMode(DeviceMode mode) throws Exception;

    /**
     * Implementations may throw InitializationException when required values are missing, as the
     * file-based one does for a missing ID.
     */
    void reload() throws SerializeException, InitializationException;

    ClaimId getClaimId();

    void setClaimId(String claimId) throws Exception;
}
