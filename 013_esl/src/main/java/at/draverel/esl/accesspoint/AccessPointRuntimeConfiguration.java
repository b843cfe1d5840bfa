/*
 * Adds three volatile access point settings to the runtime configuration, so threads can read and
 * write them without locks. They are the firmware version, a force-broadcast flag and an
 * identify-mode deadline. The flag stays set until resetForceBroadcast clears it. Enabling
 * identify mode puts the deadline five minutes after the moment of the call, and a repeat call
 * moves it forward from the new moment.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.RuntimeConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;

import org.joda.time.DateTime;

public class AccessPointRuntimeConfiguration extends RuntimeConfiguration {
    public static final int IDENTIFY_MODE_TIME_IN_MINUTES = 5;

    private volatile Version firmwareVersion;
    private volatile boolean forceBroadcast;
    private volatile DateTime identifyModeEnabledUntil;

    /**
     * Passes true for parseExtendedInfo; otherwise it matches the second constructor.
     */
    public AccessPointRuntimeConfiguration(Info info, int port, DeviceMode deviceMode, boolean simulated) throws InitializationException {
        super(info, port, deviceMode, simulated, true);
        firmwareVersion = Version.UNDEFINED;
        forceBroadcast = false;
        identifyModeEnabledUntil = null;
    }

    public AccessPointRuntimeConfiguration(Info info, int port, DeviceMode deviceMode, boolean simulated,
                                           boolean parseExtendedInfo) throws InitializationException {
        super(info, port, deviceMode, simulated, parseExtendedInfo);
        firmwareVersion = Version.UNDEFINED;
        forceBroadcast = false;
        identifyModeEnabledUntil = null;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isForceBroadcast() {
        return forceBroadcast;
    }

    public void forceBroadcast() {
        forceBroadcast = true;
    }

    public void resetForceBroadcast() {
        forceBroadcast = false;
    }

    public boolean isIdentifyModeEnabled() {
        // A null deadline means identify mode was never enabled. For example, enabled at 10:00, it
        // reads true until 10:05 and false after that, without any reset call.
        return identifyModeEnabledUntil == null ? false : identifyModeEnabledUntil.isAfterNow();
    }

    public void enableIdentifyMode() {
        identifyModeEnabledUntil = DateTime.now().plusMinutes(IDENTIFY_MODE_TIME_IN_MINUTES);
    }
}
