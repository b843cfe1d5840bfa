/*
 * Supplies fixed system attributes for an access point known only by the numeric ID passed in. The
 * device type comes from `AccessPointTypeMapping`; the serial and default hostname are formatted
 * from the ID; revision is 0 and mode is `ACCESSPOINT`. Every setter, `loadDefaultPassword`,
 * `getDeviceModel` and `getClaimId` throw `UnsupportedOperationException`, and `reload` does
 * nothing. The values therefore never change after construction.
 */
package at.draverel.esl.accesspoint.usb;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class USBAccessPointSystemAttributes implements AccessPointSystemAttributes {

    private final int accessPointId;

    /**
     * This and `password` are built from the same plain text but are separate objects.
     */
    private final Password defaultPassword;

    private final Password password;

    private final int revision = 0;

    private final String serial;

    /**
     * Declares the checked exceptions that `Password.createFromPlainPassword` can raise.
     */
    public USBAccessPointSystemAttributes(int accessPointId) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        this.accessPointId = accessPointId;
        this.password = Password.createFromPlainPassword("admin");
        this.defaultPassword = Password.createFromPlainPassword("admin");
        // `%09d` zero-pads the ID to nine digits, so ID 42 gives `"01A1A002000-I000000042"`. An ID
        // longer than nine digits is printed in full, and a negative ID keeps its minus sign.
        this.serial = String.format("01A1A00200%1d-I%09d", 0, accessPointId);
    }

    @Override
    public synchronized AccessPointType getDeviceType() {
        return AccessPointTypeMapping.getType(accessPointId);
    }

    @Override
    public int getId() {
        return accessPointId;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public Password getDefaultPassword() {
        return defaultPassword;
    }

    @Override
    public Password getPassword() {
        return password;
    }

    @Override
    public void setPassword(Password password) throws Exception {
        throw new UnsupportedOperationException("Not available on this platform (setPassword)");
    }

    @Override
    public void loadDefaultPassword() throws SerializeException, InitializationException {
        throw new UnsupportedOperationException("Not available on this platform (loadDefaultPassword)");
    }

    /**
     * Joining is never forbidden on this platform.
     */
    @Override
    public boolean isForbidJoin() {
        return false;
    }

    @Override
    public String getDeviceTypeName() {
        // Goes through `getDeviceType`, so it depends on the same mapping lookup.
        return getDeviceType().getDeviceName();
    }

    @Override
    public String getDefaultHostname() {
        // For ID 42 this yields `"ap-42"`.
        return String.format("ap-%d", getId());
    }

    @Override
    public void setId(int id) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setRevision(int revision) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public DeviceMode getDeviceMode() {
        return DeviceMode.ACCESSPOINT;
    }

    @Override
    public void setDeviceMode(DeviceMode mode) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setSerial(String serial) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void reload() throws SerializeException, InitializationException {
    }

    @Override
    public void setClaimId(String claimId) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Callers on this platform must not ask for a device model or claim ID, since both getters
     * throw.
     */
    @Override
    public AccessPointModel getDeviceModel() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ClaimId getClaimId() {
        throw new UnsupportedOperationException("Not supported");
    }
}
