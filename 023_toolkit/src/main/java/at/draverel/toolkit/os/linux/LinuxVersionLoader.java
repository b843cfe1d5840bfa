/*
 * Reads version information from the running Linux system: the kernel version from the first
 * output line of "uname -r", and the U-Boot and boot script versions from tokens on the first line
 * of /proc/cmdline. The two boot loaders share loadVersionFromKernelCommandLine to find the raw
 * token and parseVersionFromString to turn it into a Version with an optional build number. Each
 * public method returns Version.UNDEFINED when the value cannot be found.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.exec.InterruptTimerTask;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class LinuxVersionLoader {

    static ESLLogger logger = ESLLogger.getLogger(LinuxVersionLoader.class);

    private static String KERNEL_VERSION_COMMAND = "uname -r";
    private static String KERNEL_CMD_LINE = "/proc/cmdline";
    /**
     * Matched as a token prefix on the kernel command line; the version is the next
     * space-separated token.
     */
    private static String UBOOT_VERSION_VARIABLE = "ver";
    /**
     * Matched as a token prefix; the version is the rest of that same token after "name=".
     */
    private static String BOOT_SCRIPT_VARIABLE = "boot_script_version";
    /**
     * Milliseconds: 20 seconds before the timer task fires against the waiting thread.
     */
    private static final long DEFAULT_PROCESS_TIMEOUT = 20 * 1000L;

    public static Version loadKernelVersion() {
        Process process = null;
        Timer timeoutTimer = null;
        try {
            // A daemon timer, so it cannot keep the JVM alive; it is cancelled in finally whether
            // or not the command finished.
            timeoutTimer = new Timer(true);
            InterruptTimerTask task = new InterruptTimerTask(Thread.currentThread(),logger);
            timeoutTimer.schedule(task, DEFAULT_PROCESS_TIMEOUT);
            process = Runtime.getRuntime().exec(KERNEL_VERSION_COMMAND);
            // The exit code is only logged; output is parsed whatever the status.
            int exitCode = process.waitFor();
            logger.info("Command finished with return value %d", exitCode);
            List<String> lines = IOUtils.readLines(process.getInputStream());
            if (lines.size() > 0) {
                String versionString = lines.get(0);
                // For "5.10.0-12" the parts are "5.10.0" and "12", giving that version with build
                // 12; for "5.4.0-rt" the build parse fails, a warning is logged and the plain
                // version is kept.
                String[] splitted = StringUtils.split(versionString, "-");
                Version kernelVersion = Version.fromString(splitted[0]);
                logger.debug("Received kernel version string '%s'", versionString);
                if (splitted.length > 1) {
                    try {
                        kernelVersion = new Version(kernelVersion, Integer.valueOf(splitted[1]));
                    } catch (NumberFormatException exc) {
                        logger.warn("Invalid build number in kernel version: '%s'", versionString);
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
                logger.info("Loaded kernel version %s", kernelVersion.getVersionString());
                return kernelVersion;
            } else {
                logger.info("Could not obtain kernel version");
            }
        } catch (InterruptedException exc) {
            // A timeout interrupt lands here; the process is killed and the method falls through
            // to Version.UNDEFINED.
            if (process != null) {
                process.destroy();
            }
        } catch (Exception exc) {
            logger.info("Failed to read kernel version: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (process != null) {
                process.destroy();
            }
            // Clears any pending interrupt flag, including one from a timer firing late, so it
            // does not leak into the caller's thread.
            Thread.interrupted();
        }
        return Version.UNDEFINED;
    }


    /**
     * Only the first token that starts with variableName decides the result; if it lacks a
     * following token, null is returned without scanning further. Example: for "console=ttyS0 ver
     * 2019.04-3 boot_script_version=1.2-5", "ver" with useCurrentIndex false returns "2019.04-3",
     * and "boot_script_version" with true returns "1.2-5". A missing or empty file and an
     * unreadable file also give null.
     */
    private static String loadVersionFromKernelCommandLine(String variableName, boolean useCurrentIndex) {
        try {
            List<String> commandLines = FileUtils.readLines(new File(KERNEL_CMD_LINE));
            if (commandLines.size() > 0) {
                logger.debug("Received kernel cmdline '%s'", commandLines.get(0));
                String[] splitted = StringUtils.split(commandLines.get(0), " ");
                for (int index = 0; index < splitted.length; index++) {
                    if (splitted[index].startsWith(variableName)) {
                        if (useCurrentIndex) {
                            // look for string "boot_script_version=xyz"
                            return splitted[index].replace(variableName+"=","");
                        } else {
                            if ((index + 1) < splitted.length) {
                                return splitted[index + 1];
                            }
                        }
                        return null;
                    }
                }
            } else {
                return null;
            }
        } catch (IOException exc) {
            logger.info("Unable to kernel command line version");
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        }
        return null;
    }

    /**
     * The text before the first "-" is the version and the text after it is the build. A
     * four-character first component is cut to its last two characters: "2019.04-3" becomes
     * "19.04" with build 3. A "dirty" suffix adds no build, and a non-numeric build is logged and
     * dropped.
     */
    private static Version parseVersionFromString(String versionString) {
        if (versionString != null) {
            // separate version and build number
            String[] splittedVersionAndBuildString = versionString.split("-");

            String[] splittedVersion = StringUtils.split(splittedVersionAndBuildString[0], ".");
            String versionOnylString = splittedVersionAndBuildString[0];
            if (splittedVersion[0].length() == 4) {
                versionOnylString = versionOnylString.replaceFirst(splittedVersion[0], splittedVersion[0].substring(2));
            }
            Version version = Version.fromString(versionOnylString);
            if ((splittedVersionAndBuildString.length > 1) && (!splittedVersionAndBuildString[1].equals("dirty"))) {
                try {
                    version = new Version(version, Integer.valueOf(splittedVersionAndBuildString[1]));
                } catch (NumberFormatException exc) {
                    logger.info("Invalid build number version: '%s'", versionString);
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
            logger.info("Loaded version %s", version.getVersionString());
            return version;
        }
        return Version.UNDEFINED;
    }

    /**
     * Reads the token following "ver" on the kernel command line.
     */
    public static Version loadUBootVersion() {
        String versionString = loadVersionFromKernelCommandLine(UBOOT_VERSION_VARIABLE, false);
        if (versionString == null) {
            logger.info("No u-boot version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }

    /**
     * Reads the value of "boot_script_version=" on the kernel command line.
     */
    public static Version loadBootScriptVersion() {
        String versionString = loadVersionFromKernelCommandLine(BOOT_SCRIPT_VARIABLE, true);
        if (versionString == null) {
            logger.info("No boot script version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }
}
