/*
 * Bundles the radio protocol settings of one access point into an immutable holder: ids, sync
 * profile, wireless configuration, the channels in use and three mode flags, beside protocol-wide
 * slot and version constants. Two getters derive their result from the wireless configuration
 * instead of a stored field. A null channel there changes both the logical channel reported and
 * whether sync counts as enabled.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.Version;

import java.util.Set;
import java.util.TreeSet;

public class ProtocolSettings {

    /**
     * Both version thresholds hold the same value.
     */
    public static final Version LABEL_EVENTS_VERSION = Version.fromString("3.0.3");
    public static final Version LEGACY_SLOT_COUNT_VERSION = Version.fromString("3.0.3");
    public static final int LEGACY_SLOT_COUNT = 256;
    public static final int SLOT_COUNT = 1024;
    public static final int SLOT_TIME = 59;
    public static final int SLOT_PIPELINE_SIZE = 16;
    public static final int MAX_JOIN_REQUESTS_PER_SLOT = 5;
    public static final int MAX_LABEL_EVENTS_PER_SLOT = 5;
    public static final int MAX_COMMANDS_PER_SLOT = 3;
    public static final int MAX_DATA_PACKETS_PER_SLOT = 14;
    public static final int MAX_PACKETS_PER_SLOT = 18;

    private final int accessPointId;
    private final int protocolId;
    private final SyncProfile syncProfile;
    private final WirelessConfiguration wirelessConfiguration;
    private final Set<WirelessChannel> usedChannels;
    private final boolean syncEnabled;
    private final boolean identifyModeEnabled;
    private final boolean joinForbidden;

    public ProtocolSettings(int accessPointId, int protocolId, SyncProfile syncProfile,
            WirelessConfiguration wirelessConfiguration, Set<WirelessChannel> usedChannels, boolean syncEnabled,
            boolean identifyModeEnabled, boolean joinForbidden) {
        this.accessPointId = accessPointId;
        this.protocolId = protocolId;
        this.syncProfile = syncProfile;
        this.wirelessConfiguration = wirelessConfiguration;
        // Copying into a TreeSet means later changes to the caller's set are not seen, and the
        // channels iterate in WirelessChannel's natural order. A null set or a null element makes
        // the constructor throw.
        this.usedChannels = new TreeSet<WirelessChannel>(usedChannels);
        this.syncEnabled = syncEnabled;
        this.identifyModeEnabled = identifyModeEnabled;
        this.joinForbidden = joinForbidden;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public int getProtocolId() {
        return protocolId;
    }

    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    public WirelessConfiguration getWirelessConfiguration() {
        return wirelessConfiguration;
    }

    /**
     * With no channel configured, the logical channel of CHANNEL_0 is returned, so callers always
     * get a number.
     */
    public int getLogicalChannel() {
        WirelessChannel wirelessChannel = wirelessConfiguration.getChannel();
        return wirelessChannel != null ? wirelessChannel.getLogicalChannel() : WirelessChannel.CHANNEL_0
                .getLogicalChannel();
    }

    public OutputPower getRadioOutputPowerLevel() {
        return wirelessConfiguration.getRadioOutputPowerLevel();
    }

    /**
     * Returns the internal copy itself, so changes made through it alter these settings.
     */
    public Set<WirelessChannel> getUsedChannels() {
        return usedChannels;
    }

    /**
     * The stored flag alone is not enough: sync counts as enabled only while a channel is
     * configured. For example, syncEnabled true with a null channel gives false.
     */
    public boolean isSyncEnabled() {
        return syncEnabled && wirelessConfiguration.getChannel() != null;
    }

    public boolean isIdentifyModeEnabled() {
        return identifyModeEnabled;
    }

    public boolean isJoinForbidden() {
        return joinForbidden;
    }

}
