/*
 * Picks the slot id reader on each call from the access point's current firmware version and
 * forwards every SlotIdReader method to either the legacy reader or the default reader. Both
 * readers live as long as this object, so the legacy wrap count carries across calls.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.toolkit.Version;

import java.io.IOException;

public class SlotIdReaderStrategy implements SlotIdReader {

    private final static Version LEGACY_VERSION = Version.fromString("3.0.3");

    private final AccessPoint accessPoint;
    private final DefaultSlotIdReader defaultReader = new DefaultSlotIdReader();
    private final LegacySlotIdReader legacyReader = new LegacySlotIdReader();

    public SlotIdReaderStrategy(final AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public int readRawSlotId( FrameInputStream inputStream ) throws IOException {
        return getReaderForVersion(accessPoint.getFirmwareVersion()).readRawSlotId(inputStream);
    }

    public SlotId getSlotId(int rawSlotId) {
        return getReaderForVersion(accessPoint.getFirmwareVersion()).getSlotId(rawSlotId);
    }

    public int getSlotInfoWord(int rawSlotId, SyncPacket syncPacket) {
        return getReaderForVersion(accessPoint.getFirmwareVersion()).getSlotInfoWord(rawSlotId, syncPacket);
    }

    /**
     * Versions that isEqualOlder puts at or below 3.0.3 get the legacy reader, and a null version
     * falls to the default one. Choosing the default resets the legacy reader, so its wrap count
     * restarts from zero if legacy firmware is seen again.
     */
    private SlotIdReader getReaderForVersion(Version version) {
        if (version != null && version.isEqualOlder(LEGACY_VERSION)) {
            return legacyReader;
        } else {
            legacyReader.reset();
            return defaultReader;
        }
    }
}
