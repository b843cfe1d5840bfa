/*
 * Holds a label's reported status (firmware version, sync quality, two key flags, power status,
 * current page and error flags), stamped with the time the object was created. loadPing decodes it
 * from a firmware byte, a sync-quality byte, a status-flag byte and an error-flag value.
 * PingReply, JoinReply and EventReply each carry one.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.type.LabelErrors;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;

public class Ping {

    /**
     * Creation time of this object, not a time reported by the label.
     */
    private final DateTime time = DateTime.now();

    private final Version firmwareVersion;

    private final SyncQuality syncQuality;

    private final boolean keyUnset;

    private final boolean keysNotProgrammed;

    private final PowerStatus powerStatus;

    private final Page currentPage;

    private final LabelErrors labelErrors;

    /**
     * Each input comes as an int, and only the bits decoded below are read from statusFlags.
     */
    public static Ping loadPing(int firmwareVersionByte, int syncQualityByte,
                                int statusFlags, int errorFlags) {

        Version firmwareVersion = Version.fromByte(firmwareVersionByte);
        SyncQuality syncQuality = new SyncQuality(syncQualityByte);
        // Status byte layout: bits 7-6 power status, bit 5 key unset, bit 4 keys not programmed,
        // bits 3-0 page. For 0xA3 this gives power 2, keyUnset true, keysNotProgrammed false and
        // page 3.
        boolean keyUnset = (statusFlags & (1 << 5)) > 0;
        boolean keysNotProgrammed = (statusFlags & (1 << 4)) > 0;
        PowerStatus powerStatus = PowerStatus.valueOf((statusFlags & 0xC0) >> 6);
        Page currentPage = Page.valueOf(statusFlags & 0x0F);
        LabelErrors labelErrors = new LabelErrors(errorFlags);

        return new Ping(firmwareVersion, syncQuality, keyUnset,
                keysNotProgrammed, powerStatus, currentPage, labelErrors);
    }

    public Ping(Version firmwareVersion, SyncQuality syncQuality,
                boolean keyUnset, boolean keysNotProgrammed,
                PowerStatus powerStatus, Page currentPage, LabelErrors labelErrors) {
        this.firmwareVersion = firmwareVersion;
        this.syncQuality = syncQuality;
        this.keyUnset = keyUnset;
        this.keysNotProgrammed = keysNotProgrammed;
        this.powerStatus = powerStatus;
        this.currentPage = currentPage;
        this.labelErrors = labelErrors;
    }

    public DateTime getTime() {
        return time;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public SyncQuality getSyncQuality() {
        return syncQuality;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public boolean isKeyUnset() {
        return keyUnset;
    }

    public boolean areKeysNotProgrammed() {
        return keysNotProgrammed;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public LabelErrors getLabelErrors() {
        return labelErrors;
    }

    @Override
    public String toString() {
        // Leaves out the current page and the creation time; syncQuality and labelErrors must be
        // non-null or this throws NullPointerException.
        return String.format("firmwareVersion=%s, syncQuality=%d, " +
                        "keyUnset=%b, keysNotProgrammed=%b, " +
                        "powerStatus=%s, labelErrors=%d",
                firmwareVersion, syncQuality.getSyncQualityValue(), keyUnset,
                keysNotProgrammed, powerStatus, labelErrors.getErrorCode());
    }
}
