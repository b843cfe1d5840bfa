/*
 * Holds the platform's runtime settings: the Info object, port and simulation flag given by the
 * caller, plus kernel, boot loader, boot script and BusyBox versions and appliance build,
 * distribution and BIOS details read through LinuxVersionLoader in the constructor. All fields are
 * final and are exposed only through getters.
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

    public RuntimeConfiguration(Info info, int port, boolean simulated, boolean parseExtendedInformation) throws InitializationException {

        this.info = info;
        this.port = port;
        this.simulated = simulated;

        // Each lookup runs only on a non-simulated system and only when parseExtendedInformation
        // is true; otherwise the Version fields stay Version.UNDEFINED and the string fields stay
        // empty, so these defaults are never null.
        kernelVersion = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadKernelVersion() : Version.UNDEFINED;
        bootLoaderVersion = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadUBootVersion() : Version.UNDEFINED;
        bootScriptVersion = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadBootScriptVersion() : Version.UNDEFINED;
        busyboxVersion = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadBusyBoxVersion() : Version.UNDEFINED;

        // The lookups run one after another in field order; an exception thrown by any of them
        // leaves the constructor, so no object is created and the later lookups are skipped.
        applianceBuildNumber = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadApplianceBuildNumber() : "";
        distribution = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadDistribution() : "";

        biosVersionString = !simulated && parseExtendedInformation
                ? LinuxVersionLoader.loadBiosVersion() : "";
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
