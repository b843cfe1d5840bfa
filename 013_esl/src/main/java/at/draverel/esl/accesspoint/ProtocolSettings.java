package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.wireless.SyncProfile;

import java.util.Set;
import java.util.TreeSet;

/**
 * Settings for the communication protocol between the AP and ESLs. Contains the protocol specific version number, the
 * sync profile and the wireless configuration (channel and radio output power).
 *
 */
public class ProtocolSettings {

    /* MAC constants */
    /**
     * Number of slots that exist.
     */
    public static final int SLOT_COUNT = 1024;

    /**
     * Time between beacons in milliseconds.
     */
    public static final int SLOT_TIME = 59;

    /**
     * Number of slots in one pipelined communication set
     */
    public static final int SLOT_PIPELINE_SIZE = 16;

    /**
     * Maximum number of join requests during one time slot.
     */
    public static final int MAX_JOIN_REQUESTS_PER_SLOT = 5;
    // TODO: which values should really be limits?
    /**
     * Maximum number of label events during one time slot.
     */
    public static final int MAX_LABEL_EVENTS_PER_SLOT = 5;


    public static final int MAX_COMMANDS_PER_SLOT = 3;


    public static final int MAX_DATA_PACKETS_PER_SLOT = 14;


    public static final int MAX_PACKETS_PER_SLOT = 18;

    /**
     * Unique ID of the AP.
     */
    private final int accessPointId;

    /**
     * ID of the protocol version.
     */
    private final int protocolId;

    /**
     * Synchronization profile for label sync.
     */
    private final SyncProfile syncProfile;

    /**
     * Wireless configuration (channel and output power).
     */
    private final WirelessConfiguration wirelessConfiguration;

    /**
     * The set of channels to be used for ESL wireless communication (synchronization).
     */
    private final Set<WirelessChannel> usedChannels;

    /**
     * Flag whether synchronization is active.
     */
    private final boolean syncEnabled;

    /**
     * Flag whether global identify mode is active.
     */
    private final boolean identifyModeEnabled;

    /**
     * Flag whether joining is forbidden.
     */
    private final boolean joinForbidden;

    /**
     * Constructor.
     *
     * @param accessPointId         AP database ID
     * @param protocolId            ID of the protocol version
     * @param syncProfile           synchronization profile for label sync
     * @param wirelessConfiguration wireless configuration (channel and output power)
     * @param syncEnabled           flag whether synchronization is active
     * @param usedChannels          set of channels to be synchronized
     * @param identifyModeEnabled   flag whether global identify mode is active
     * @param joinForbidden         flag whether joining is forbidden
     */
    public ProtocolSettings(int accessPointId, int protocolId, SyncProfile syncProfile, WirelessConfiguration wirelessConfiguration, Set<WirelessChannel> usedChannels, boolean syncEnabled, boolean identifyModeEnabled, boolean joinForbidden) {
        this.accessPointId = accessPointId;
        this.protocolId = protocolId;
        this.syncProfile = syncProfile;
        // wirelessConfiguration is stored unchecked, but getLogicalChannel,
        // getRadioOutputPowerLevel and isSyncEnabled dereference it, so it must not be null.
        this.wirelessConfiguration = wirelessConfiguration;
        // The channels are copied into a new TreeSet, so later changes to the caller's set do not
        // reach these settings. Duplicates collapse, and iteration follows WirelessChannel's
        // natural order. A null set or a null element throws NullPointerException here.
        this.usedChannels = new TreeSet<WirelessChannel>(usedChannels);
        this.syncEnabled = syncEnabled;
        this.identifyModeEnabled = identifyModeEnabled;
        this.joinForbidden = joinForbidden;
    }

    /**
     * Returns the unique ID of the AP.
     *
     * @return AP ID
     */
    public int getAccessPointId() {
        return accessPointId;
    }

    /**
     * Returns the unique ID of the protocol version.
     *
     * @return protocol version ID
     */
    public int getProtocolId() {
        return protocolId;
    }

    /**
     * Returns the synchronization profile.
     *
     * @return synchronization profile
     */
    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    /**
     * Returns the wireless configuration.
     *
     * @return wireless configuration
     */
    public WirelessConfiguration getWirelessConfiguration() {
        return wirelessConfiguration;
    }

    /**
     * Returns the base logical channel.
     *
     * @return logical channel
     */
    public int getLogicalChannel() {
        final WirelessChannel wirelessChannel = wirelessConfiguration.getChannel();
        // With no channel configured, CHANNEL_0's logical channel is returned. In that case
        // isSyncEnabled reports false, so this fallback only applies while sync is off.
        return wirelessChannel != null ?
                wirelessChannel.getLogicalChannel() :
                WirelessChannel.CHANNEL_0.getLogicalChannel();
    }

    /**
     * Returns the output power level.
     *
     * @return radio output power level
     */
    public OutputPower getRadioOutputPowerLevel() {
        return wirelessConfiguration.getRadioOutputPowerLevel();
    }

    /**
     * Returns the set of channels used for synchronization.
     *
     * @return set of wireless channels to be used
     */
    public Set<WirelessChannel> getUsedChannels() {
        // This is the internal copy itself, not a further copy, so changes made through it alter
        // these settings.
        return usedChannels;
    }

    /**
     * Returns the flag whether label synchronization is active.
     *
     * @return true if synchronization is active, else false
     */
    public boolean isSyncEnabled() {
        // Sync counts as active only when the flag is set and a channel is configured. The flag
        // alone is not enough.
        return syncEnabled && (wirelessConfiguration.getChannel() != null);
    }

    /**
     * Returns the flag whether global identify mode is active.
     *
     * @return true if global identify mode is active, else false
     */
    public boolean isIdentifyModeEnabled() {
        return identifyModeEnabled;
    }

    /**
     * Returns the flag whether joining is forbidden.
     *
     * @return true if joining is forbidden, else false
     */
    public boolean isJoinForbidden() {
        return joinForbidden;
    }
}
