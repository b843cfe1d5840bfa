/*
 * Maps a label's firmware version to one of five fixed capability presets. Each preset exposes
 * flags, a compression encoding, transmission limits and a join interval. forFirmwareVersion is
 * how callers get a preset, since the constructor is private and the presets are built once in
 * static fields, so two feature sets can be compared by reference. The constructor bundles each
 * preset's payload size, window size and improved-packet flag into a TransmissionSettings object,
 * and the payload and window getters read back through it.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.encoding.DC3Encoding;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.encoding.NoEncoding;
import at.draverel.toolkit.encoding.SimpleByteRunLengthEncoding;

public class LabelFeatures {

    /**
     * Used only by BASIC_PROTOCOL; isCompressionSupported reports false for a preset whose
     * encoding is a NoEncoding.
     */
    private static final DataEncoding DEFAULT_NO_ENCODING = new NoEncoding();
    private static final int DEFAULT_MAX_PAYLOAD = 32;
    private static final int DEFAULT_MAX_WINDOW_SIZE = 14;
    private static final int DEFAULT_JOIN_INTERVAL = 15;
    private static final boolean DEFAULT_IMPROVED_DATA_PACKET = false;
    /**
     * Run-length encoding used by COMPRESSION_SUPPORTED, EXTENDED_PROTOCOL and SECURE_PROTOCOL;
     * IMPROVED_THROUGHPUT_PROTOCOL uses IMPROVED_ENCODING instead.
     */
    private static final DataEncoding DEFAULT_ENCODING = new SimpleByteRunLengthEncoding();

    private static final int IMPROVED_MAX_PAYLOAD = 32;
    private static final int IMPROVED_MAX_WINDOW_SIZE = 14;
    /**
     * The improved values differ from the defaults only in the join interval (45 instead of 15)
     * and the encoding; payload and window size are the same.
     */
    private static final int IMPROVED_JOIN_INTERVAL = 45;
    private static final boolean IMPROVED_IMPROVED_DATA_PACKET  = false;
    private static final DataEncoding IMPROVED_ENCODING = new DC3Encoding();

    private final boolean forceWakeupSupported;
    private final boolean commandsOnDataSupported;
    private final boolean securitySupported;
    private final TransmissionSettings transmissionSettings;
    private final DataEncoding compressionAlgorithm;
    private final boolean improvedDataPacket;
    private final int joinIntervalInMinutes;

    /**
     * Presets in ascending order of capability, each adding one thing to the previous one:
     * compression encoding, then commands on data, then security, then another encoding and join
     * interval. Arguments follow the constructor's order, so security is the fourth argument, not
     * the third.
     */
    public final static LabelFeatures BASIC_PROTOCOL = new LabelFeatures(
            false, false, DEFAULT_NO_ENCODING, false, DEFAULT_MAX_PAYLOAD, DEFAULT_MAX_WINDOW_SIZE,
            DEFAULT_IMPROVED_DATA_PACKET, DEFAULT_JOIN_INTERVAL);

    public final static LabelFeatures COMPRESSION_SUPPORTED = new LabelFeatures(
            false, false, DEFAULT_ENCODING, false, DEFAULT_MAX_PAYLOAD, DEFAULT_MAX_WINDOW_SIZE,
            DEFAULT_IMPROVED_DATA_PACKET, DEFAULT_JOIN_INTERVAL);

    public final static LabelFeatures EXTENDED_PROTOCOL = new LabelFeatures(
            false, true, DEFAULT_ENCODING, false, DEFAULT_MAX_PAYLOAD, DEFAULT_MAX_WINDOW_SIZE,
            DEFAULT_IMPROVED_DATA_PACKET, DEFAULT_JOIN_INTERVAL);

    public final static LabelFeatures SECURE_PROTOCOL = new LabelFeatures(
            false, true, DEFAULT_ENCODING, true, DEFAULT_MAX_PAYLOAD, DEFAULT_MAX_WINDOW_SIZE,
            DEFAULT_IMPROVED_DATA_PACKET, DEFAULT_JOIN_INTERVAL);

    public final static LabelFeatures IMPROVED_THROUGHPUT_PROTOCOL = new LabelFeatures(
            false, true, IMPROVED_ENCODING, true, IMPROVED_MAX_PAYLOAD, IMPROVED_MAX_WINDOW_SIZE,
            IMPROVED_IMPROVED_DATA_PACKET, IMPROVED_JOIN_INTERVAL);

    /**
     * Minimum firmware versions for the matching presets; forFirmwareVersion compares against them
     * from highest to lowest.
     */
    public final static Version COMPRESSION_SUPPORTED_VERSION = Version.fromString("2.2.6");
    public final static Version EXTENDED_PROTOCOL_VERSION = Version.fromString("2.3.1");
    public final static Version SECURE_PROTOCOL_VERSION = Version.fromString("3.0.0");
    public final static Version IMPROVED_THROUGHPUT_PROTOCOL_VERSION = Version.fromString("3.1.2");

    /**
     * Checks thresholds from newest to oldest, so the first match is the highest preset the
     * version reaches; checking the oldest first would return COMPRESSION_SUPPORTED for everything
     * from 2.2.6 up. For example, 3.0.5 fails the 3.1.2 check and passes 3.0.0, giving
     * SECURE_PROTOCOL, while anything below 2.2.6 falls through to BASIC_PROTOCOL. A null version
     * throws NullPointerException on the first call.
     */
    public final static LabelFeatures forFirmwareVersion(Version version) {
        if (version.isEqualOrNewer(IMPROVED_THROUGHPUT_PROTOCOL_VERSION)) {
            return IMPROVED_THROUGHPUT_PROTOCOL;
        }
        else if (version.isEqualOrNewer(SECURE_PROTOCOL_VERSION)) {
            return SECURE_PROTOCOL;
        }
        else if (version.isEqualOrNewer(EXTENDED_PROTOCOL_VERSION)) {
            return EXTENDED_PROTOCOL;
        }
        else if (version.isEqualOrNewer(COMPRESSION_SUPPORTED_VERSION)) {
            return COMPRESSION_SUPPORTED;
        }
        else {
            return BASIC_PROTOCOL;
        }
    }

    private LabelFeatures(boolean forceWakeupSupported, boolean commandsOnDataSupported,
                          DataEncoding compressionAlgorithm, boolean securitySupported, int maxPayload,
                          int maxWindowSize, boolean improvedDataPacket, int joinIntervalInMinutes) {
        this.forceWakeupSupported = forceWakeupSupported;
        this.commandsOnDataSupported = commandsOnDataSupported;
        this.compressionAlgorithm = compressionAlgorithm;
        this.securitySupported = securitySupported;
        // The improved-packet flag goes both into TransmissionSettings and into its own field;
        // isImprovedDataPacket reads the field.
        this.transmissionSettings = new TransmissionSettings(maxPayload, maxWindowSize, improvedDataPacket);
        this.improvedDataPacket = improvedDataPacket;
        this.joinIntervalInMinutes = joinIntervalInMinutes;
    }

    public boolean isForceWakeupSupported() {
        return forceWakeupSupported;
    }

    public boolean isCommandsOnDataSupported() {
        return commandsOnDataSupported;
    }

    public boolean isCompressionSupported() {
        // Derived from the encoding's type rather than stored, so changing a preset's encoding to
        // or from NoEncoding changes this result.
        return !(compressionAlgorithm instanceof NoEncoding);
    }

    public boolean isSecuritySupported() {
        return securitySupported;
    }

    public int getMaxPayload() {
        return transmissionSettings.getMaxPayloadSize();
    }

    public int getMaxWindowSize() {
        return transmissionSettings.getMaxWindowSize();
    }

    public boolean isImprovedDataPacket() {
        return this.improvedDataPacket;
    }

    public int getJoinIntervalInMinutes() {
        return joinIntervalInMinutes;
    }

    public DataEncoding getCompressionAlgorithm() {
        return compressionAlgorithm;
    }

    public TransmissionSettings getTransmissionSettings() {
        return transmissionSettings;
    }

    @Override
    public String toString() {
        // Prints compression as the derived boolean, not the encoding, so COMPRESSION_SUPPORTED
        // and IMPROVED_THROUGHPUT_PROTOCOL both show compression=true.
        return String.format(
                "forceWakeup=%b; commandsOnData=%b; compression=%b; security=%b; maxPayload=%d; maxWindowSize=%d; improvedDataPacket=%b; joinIntervalInMinutes=%d",
                forceWakeupSupported, commandsOnDataSupported, isCompressionSupported(), securitySupported,
                transmissionSettings.getMaxPayloadSize(), transmissionSettings.getMaxWindowSize(), improvedDataPacket, joinIntervalInMinutes);
    }

}
