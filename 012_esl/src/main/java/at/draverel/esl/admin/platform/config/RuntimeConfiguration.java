package at.draverel.esl.admin.platform.config;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.os.linux.LinuxVersionLoader;

/**
 * Configuration retrieved from the current system. This includes
 * the versions of the kernel, boot loader, boot script, busybox,
 * the appliance build number, distribution and BIOS version.
 *
 */
public class RuntimeConfiguration {

    /**
     * All values are read once in the constructor. Later changes on the system are not reflected.
     */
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


    /**
     * Creates a new runtime configuration wrapping the related
     * configurations.
     *
     * @param info            appliance information
     * @param port            port
     * @param simulated       should be running in simulation mode
     * @throws InitializationException if initialization failed
     */
    public RuntimeConfiguration(final Info info, final int port,
                                final boolean simulated) throws InitializationException {
        this.info = info;
        this.port = port;

        this.simulated = simulated;

        // In simulation, the kernel, boot loader, boot script and busybox versions are UNDEFINED
        // instead of being read from the system.
        this.kernelVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadKernelVersion();
        this.bootLoaderVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadUBootVersion();
        this.bootScriptVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadBootScriptVersion();
        this.busyboxVersion = simulated ? Version.UNDEFINED : LinuxVersionLoader.loadBusyBoxVersion();
        // The build number, distribution and BIOS version are loaded even in simulation, so these
        // three loaders always run.
        this.applianceBuildNumber = LinuxVersionLoader.loadApplianceBuildNumber();
        this.distribution = LinuxVersionLoader.loadDistribution();
        this.biosVersionString = LinuxVersionLoader.loadBiosVersion();
    }

    public Info getInfo() {
        return this.info;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isSimulated() {
        return this.simulated;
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
