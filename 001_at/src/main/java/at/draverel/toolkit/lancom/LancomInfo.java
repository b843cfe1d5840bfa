package at.draverel.toolkit.lancom;

import at.draverel.toolkit.Version;

/**
 * What a LANCOM access point reports about itself: serial, device type and firmware version. An
 * access point id of -1 means the id is not known.
 */
public class LancomInfo {

    private final int accessPointId;
    private final String serial;
    private final String typeIdentifier;
    private final Version version;

    /**
     * Nothing known yet: no id, serial or type, and an undefined version.
     */
    public LancomInfo() {
        this(-1, null, null, Version.UNDEFINED);
    }

    public LancomInfo(int accessPointId, String serial, String typeIdentifier, Version version) {
        this.accessPointId = accessPointId;
        this.serial = serial;
        this.typeIdentifier = typeIdentifier;
        this.version = version;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public String getSerial() {
        return serial;
    }

    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    public Version getVersion() {
        return version;
    }
}
