/*
 * Holds the access point's runtime settings: the fixed Info, SSL flag, port and simulation flag
 * from the constructor, and the kernel, boot loader, boot script and BusyBox versions read once at
 * startup. The firmware version, a force-broadcast flag and an identify-mode deadline can change
 * later. Those three are volatile, so a value written by one thread is seen by others without
 * extra locking.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.os.linux.LinuxVersionLoader;

import org.joda.time.DateTime;

public class RuntimeConfiguration {

    /**
     * How long a single enableIdentifyMode call keeps identify mode on.
     */
    public static final int IDENTIFY_MODE_TIME_IN_MINUTES = 5;

    private final Info info;
    private final boolean ssl;
    private final int port;
    private final boolean simulated;
    private final Version kernelVersion;
    private final Version bootLoaderVersion;
    private final Version bootScriptVersion;
    private final Version busyboxVersion;

    /**
     * Starts UNDEFINED until setFirmwareVersion stores a real value.
     */
    private volatile Version firmwareVersion = Version.UNDEFINED;
    private volatile boolean forceBroadcast = false;
    /**
     * Null means identify mode was never enabled; otherwise it holds the moment it ends.
     */
    private volatile DateTime identifyModeEnabledUntil = null;

    public RuntimeConfiguration(Info info, boolean ssl, int port, boolean simulated) throws InitializationException {
        this.info = info;
        this.ssl = ssl;
        this.port = port;
        this.simulated = simulated;
        // In simulated mode no Linux loader is called and every platform version stays UNDEFINED;
        // otherwise a loader failure can end construction with InitializationException.
        this.kernelVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadKernelVersion();
        this.bootLoaderVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadUBootVersion();
        this.bootScriptVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadBootScriptVersion();
        this.busyboxVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadBusyBoxVersion();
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

    /**
     * Stays set until resetForceBroadcast is called; nothing here clears it by itself.
     */
    public void forceBroadcast() {
        this.forceBroadcast = true;
    }

    public void resetForceBroadcast() {
        this.forceBroadcast = false;
    }

    public boolean isIdentifyModeEnabled() {
        // Compared with the current clock on each call, so the mode ends by itself: enabled at
        // 10:00, it reads true until 10:05 and false after.
        return identifyModeEnabledUntil != null && identifyModeEnabledUntil.isAfterNow();
    }

    public void enableIdentifyMode() {
        // Each call restarts the five-minute window from now rather than adding to what remains.
        identifyModeEnabledUntil = DateTime.now().plusMinutes(IDENTIFY_MODE_TIME_IN_MINUTES);
    }

    public Info getInfo() {
        return info;
    }

    public boolean isSsl() {
        return ssl;
    }

    public int getPort() {
        return port;
    }

    public boolean isSimulated() {
        return simulated;
    }

    public Version getKernelVersion() {
        return kernelVersion;
    }

    public Version getBootLoaderVersion() {
        return bootLoaderVersion;
    }

    public Version getBootScriptVersion() {
        return bootScriptVersion;
    }

    public Version getBusyboxVersion() {
        return busyboxVersion;
    }
}
