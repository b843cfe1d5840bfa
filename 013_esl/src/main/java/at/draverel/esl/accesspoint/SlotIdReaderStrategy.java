/*
 * Chooses a legacy or a default slot id reader on every call, based on the firmware version
 * reported at that moment, and forwards each SlotIdReader method to the chosen one. Versions equal
 * to or older than 3.0.3 use the legacy reader; a null or newer version uses the default reader.
 * Both readers are created once and reused, so any state they hold carries over between calls.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.firmware.FirmwareVersionProvider;

import java.io.IOException;

public class SlotIdReaderStrategy implements SlotIdReader {

    private static final Version LEGACY_VERSION = Version.fromString("3.0.3");

    private final FirmwareVersionProvider fmVersionProvider;
    private final DefaultSlotIdReader defaultReader;
    private final LegacySlotIdReader legacyReader;

    /**
     * Use the provided {@link FirmwareVersionProvider} to decide which concrete slot id reader to use.
     *
     * @param fmVersionProvider provides the firmware version; a null version selects the default reader.
     */
    public SlotIdReaderStrategy(FirmwareVersionProvider fmVersionProvider) {
        defaultReader = new DefaultSlotIdReader();
        legacyReader = new LegacySlotIdReader();
        this.fmVersionProvider = fmVersionProvider;
    }

    @Override
    public int readRawSlotId(FrameInputStream in) throws IOException {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).readRawSlotId(in);
    }

    @Override
    public SlotId getSlotId(int rawSlotId) {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).getSlotId(rawSlotId);
    }

    @Override
    public int getSlotInfoWord(int prevRawSlotId, SyncPacket sync) {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).getSlotInfoWord(prevRawSlotId, sync);
    }

    @Override
    public int getSlotInfoWordForThinAp(int rawSlotId, SyncPacket sync) {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).getSlotInfoWordForThinAp(rawSlotId, sync);
    }

    @Override
    public int getSlotInfoWordForEmptySync(int cycleId) {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).getSlotInfoWordForEmptySync(cycleId);
    }

    @Override
    public int getSlotIdForThinAp(int slotId) {
        return getReaderForVersion(fmVersionProvider.getFirmwareVersion()).getSlotIdForThinAp(slotId);
    }

    /**
     * The version is read again on every call, so a firmware change between two calls switches the
     * reader used for the next call.
     */
    private SlotIdReader getReaderForVersion(Version version) {
        if (version != null && version.isEqualOlder(LEGACY_VERSION)) {
            return legacyReader;
        }

        // The legacy reader is reset every time the default reader is chosen. If the firmware
        // later drops back to a legacy version, the legacy reader starts from that reset state.
        legacyReader.reset();
        return defaultReader;
    }

}
