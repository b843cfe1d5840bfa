/*
 * Supplies fixed system attributes for a UDP access point known only by the id passed to the
 * constructor. The id drives every derived value: the device type through AccessPointTypeMapping,
 * the serial number and the default hostname. The revision is always 0, the mode always
 * ACCESSPOINT, and joining is never forbidden. Both passwords are built once from the same fixed
 * plain text and never change. Every setter, as well as loading the default password, the claim id
 * and the device model, throws UnsupportedOperationException, and reload does nothing, so the
 * values stay read-only for the object's life.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class UDPSystemAttributes implements AccessPointSystemAttributes {

    private final Password defaultPassword;
    private final Password password;
    private final String serial;
    private final int accessPointId;

    /**
     * The checked exceptions come from the two Password.createFromPlainPassword calls; any int is
     * accepted as the id.
     */
    public UDPSystemAttributes(int accessPointId) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        this.accessPointId = accessPointId;
        password = Password.createFromPlainPassword("admin");
        defaultPassword = Password.createFromPlainPassword("admin");
        // Zero-pads the id to nine digits after a fixed prefix: id 42 gives
        // 03OEM001000-A000000042, and ids above 999999999 make the string longer.
        serial = String.format("03OEM001000-A%09d", accessPointId);

    }

    /**
     * Looked up on every call rather than cached; getDeviceTypeName calls a method on the result,
     * so the lookup must yield a non-null type.
     */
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
        return 0;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void loadDefaultPassword() throws SerializeException, InitializationException {
        throw new UnsupportedOperationException("Not available on this platform (loadDefaultPassword)");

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
    public boolean isForbidJoin() {
        return false;
    }

    @Override
    public String getDeviceTypeName() {
        return getDeviceType().getDeviceName();
    }

    /**
     * Built from getId, so id 42 gives ap-42.
     */
    @Override
    public String getDefaultHostname() {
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
    public void setDeviceMode(DeviceMode deviceMode) throws Exception {
        throw new UnsupportedOperationException("Not supported");

    }

    @Override
    public void setSerial(String serial) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Empty because all attributes come from the constructor, leaving nothing to re-read.
     */
    @Override
    public void reload() throws SerializeException, InitializationException {

    }

    @Override
    public void setClaimId(String claimId) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }

    // Fully qualified: the controller package has its own AccessPointModel.
    @Override
    public at.draverel.esl.core.accesspoint.AccessPointModel getDeviceModel() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ClaimId getClaimId() {
        throw new UnsupportedOperationException("Not supported");
    }
}
