/*
 * Snapshot of runtime facts taken once at construction: port, simulation flag and the versions of
 * installed system components. Versions are read from the running Linux system only when the
 * system is not simulated and extended parsing is requested. Which components are read depends on
 * the device mode. Everything else gets UNDEFINED or an empty string.
 */
package at.draverel.esl.admin.platform.config;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.os.linux.LinuxVersionLoader;

public class RuntimeConfiguration {

    private final Info info;
    private final int port;
    private final boolean simulated;
    private final Version kernelVersion;
    private final Version bootLoaderVersion;
    private final Version bootScriptVersion;
    private final Version busyboxVersion;
    private final String applianceBuildNumber;
    private final String distribution;
    private final String biosVersionString;
    
    public RuntimeConfiguration(Info info, int port, DeviceMode deviceMode, boolean simulated, boolean parseExtendedInformation) throws InitializationException {
        this.info = info;
        this.port = port;
        this.simulated = simulated;
        // The kernel version is read in every device mode, as long as the system is not simulated
        // and extended parsing is on.
        this.kernelVersion = (simulated || !parseExtendedInformation) ? Version.UNDEFINED : LinuxVersionLoader.loadKernelVersion();
        // Only ACCESSPOINT reads bootloader, boot script and BusyBox versions. ACCESSPOINT_2018
        // and both appliance modes get UNDEFINED.
        if (deviceMode == DeviceMode.ACCESSPOINT) {
            this.bootLoaderVersion = (simulated || !parseExtendedInformation) ? Version.UNDEFINED : LinuxVersionLoader.loadUBootVersion();
            this.bootScriptVersion = (simulated || !parseExtendedInformation) ? Version.UNDEFINED : LinuxVersionLoader.loadBootScriptVersion();
            this.busyboxVersion = (simulated || !parseExtendedInformation) ? Version.UNDEFINED : LinuxVersionLoader.loadBusyBoxVersion();
        }
        else {
            this.bootLoaderVersion = Version.UNDEFINED;
            this.bootScriptVersion = Version.UNDEFINED;
            this.busyboxVersion = Version.UNDEFINED;
        }
        // Build number and BIOS version are read only for CORE_APPLIANCE. CORE_APPLIANCE_MINI and
        // access points get empty strings.
        if (deviceMode == DeviceMode.CORE_APPLIANCE) {
            this.applianceBuildNumber = (simulated || !parseExtendedInformation) ? "" : LinuxVersionLoader.loadApplianceBuildNumber();
            biosVersionString = (simulated || !parseExtendedInformation) ? "" : LinuxVersionLoader.loadBiosVersion();
        } else {
            this.applianceBuildNumber = "";
            biosVersionString = "";
        }

        // Read last and for every mode, so a loader failure here aborts construction after the
        // earlier loads have already run.
        this.distribution = (simulated || !parseExtendedInformation) ? "" : LinuxVersionLoader.loadDistribution();
    }

    public Info getInfo() {
        return info;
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

    public String getApplianceBuildNumber() {
        return applianceBuildNumber;
    }

    public String getDistribution() {
        return distribution;
    }

    public String getBiosVersionString() {
        return biosVersionString;
    }
}
