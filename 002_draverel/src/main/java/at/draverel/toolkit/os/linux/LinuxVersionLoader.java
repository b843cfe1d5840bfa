/*
 * Gathers version data about the running Linux system from two kinds of source: the output of
 * shell commands (uname, busybox, cat, a BIOS reader binary) and tokens on the kernel command line
 * in /proc/cmdline. Command-line values go through a private lookup helper. A shared parser then
 * turns strings such as '2019.03-5' into a Version with a build number. Failures that the methods
 * catch are logged and become Version.UNDEFINED, null or an empty string instead of being thrown.
 * Only the kernel query is guarded by a timeout.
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

/**
 * Loads the version of different components and returns it as {@link Version}
 */
public class LinuxVersionLoader
{

    static ESLLogger logger = ESLLogger.getLogger(LinuxVersionLoader.class);

    /**
     * Run through Runtime.exec; the first line of its output is split at '-' into version and
     * build number.
     */
    private static String KERNEL_VERSION_COMMAND = "uname -r";

    /**
     * Only the first line of this file is read, and its tokens are separated at spaces.
     */
    private static String KERNEL_CMD_LINE = "/proc/cmdline";

    /**
     * Looked up in next-token mode: the value is the token that follows the one starting with this
     * name.
     */
    private static String UBOOT_VERSION_VARIABLE = "ver";

    /**
     * Looked up in key=value mode, so the 'boot_script_version=' prefix is stripped from the
     * matching token.
     */
    private static String BOOT_SCRIPT_VARIABLE = "boot_script_version";

    /**
     * Also looked up in key=value mode; the value is returned as a raw string without version
     * parsing.
     */
    private static String APPLIANCE_BUILD_NUMBER = "welrilix-appliance-build";

    /**
     * 20 000 ms, applied only in loadKernelVersion; the other commands wait without a limit.
     */
    private static final long DEFAULT_PROCESS_TIMEOUT = 1000 * 20;

    /**
     * Runs uname -r and turns '4.19.0-12-amd64' into Version.fromString("4.19.0") with build 12;
     * tokens after the second are ignored, and a non-numeric second token such as 'rc1' leaves the
     * build out. No output, a timeout or any caught exception gives Version.UNDEFINED.
     */
    public static Version loadKernelVersion()
    {
        Process process = null;
        Timer timeoutTimer = null;
        try
        {
            // interrupt the waiting thread if the process runs longer than the timeout
            timeoutTimer = new Timer(true);
            // The task targets the calling thread, so a timeout surfaces as InterruptedException
            // from waitFor below.
            InterruptTimerTask interrupter = new InterruptTimerTask(Thread.currentThread(), logger);
            timeoutTimer.schedule(interrupter, DEFAULT_PROCESS_TIMEOUT);

            process = Runtime.getRuntime().exec(KERNEL_VERSION_COMMAND);
            // Output is read only after the process exits; the exit code is logged but not
            // checked, so output from a failing command is still parsed.
            int exitCode = process.waitFor();
            logger.debug("Command finished with return value %d", exitCode);

            List<String> lines = IOUtils.readLines(process.getInputStream());
            if (lines.size() > 0)
            {
                String versionString = lines.get(0);
                String[] splitted = StringUtils.split(versionString, "-");
                Version kernelVersion = Version.fromString(splitted[0]);
                logger.debug("Received kernel version string '%s'", versionString);
                if (splitted.length > 1)
                {
                    try
                    {
                        kernelVersion =
                            new Version(kernelVersion, Integer.valueOf(splitted[1]).intValue());
                    }
                    catch (NumberFormatException exc)
                    {
                        logger.info("Invalid build number in kernel version: '%s'", versionString);
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
                logger.debug("Loaded kernel version %s", kernelVersion.getVersionString());
                return kernelVersion;
            }
            logger.debug("Could not obtain kernel version");
        }
        catch (InterruptedException exc)
        {
            // timer interrupted the wait, so kill the process
            if (process != null)
            {
                process.destroy();
            }
        }
        catch (Exception exc)
        {
            logger.info("Failed to read kernel version: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        finally
        {
            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
            }
            // Clears the interrupt flag in case the timer fired after waitFor returned or while
            // the catch ran, so the caller's thread is not left interrupted.
            Thread.interrupted();
        }
        return Version.UNDEFINED;
    }

    /**
     * Returns the value for variableName from the first /proc/cmdline token that starts with it,
     * or null when the file is empty, unreadable or has no match. With useCurrentIndex the token
     * itself minus 'name=' is returned ('boot_script_version=2019.03-5' gives '2019.03-5');
     * otherwise the following token is returned, or null if the match is the last token.
     */
    private static String loadVersionFromKernelCommandLine(String variableName,
                                                         boolean useCurrentIndex)
    {
        try
        {
            List<String> commandLines = FileUtils.readLines(new File(KERNEL_CMD_LINE));
            if (commandLines.size() > 0)
            {
                logger.debug("Received kernel cmdline '%s'", commandLines.get(0));
                String[] splitted = StringUtils.split(commandLines.get(0), " ");
                for (int index = 0; index < splitted.length; index++)
                {
                    // Prefix match: a token such as 'verbose' also matches 'ver', and the first
                    // matching token wins.
                    if (splitted[index].startsWith(variableName))
                    {
                        if (useCurrentIndex)
                        {
                            // A token without the 'name=' part comes back unchanged, so a bare
                            // flag returns its own name.
                            return splitted[index].replace(variableName + "=", "");
                        }
                        return (index + 1) < splitted.length ? splitted[index + 1] : null;
                    }
                }
            }
        }
        catch (IOException exc)
        {
            logger.info("Unable to kernel command line version");
            logger.logExceptionIfDebugEnabled(exc);

        }
        return null;
    }

    /**
     * Splits '2019.03-5' at '-' into '2019.03' and build '5'. A four-character first component
     * loses its first two characters, giving '19.03', which Version.fromString parses before build
     * 5 is attached. A 'dirty' or non-numeric suffix leaves the build out, and null yields
     * Version.UNDEFINED.
     */
    private static Version parseVersionFromString(String versionString)
    {
        if (versionString != null)
        {
            String[] splittedVersionAndBuildString = versionString.split("-");

            String[] splittedVersion = StringUtils.split(splittedVersionAndBuildString[0], ".");
            String versionOnylString = splittedVersionAndBuildString[0];
            // Only a first component of exactly four characters is shortened; '19.03' or '1.2'
            // pass through as they are.
            if (splittedVersion[0].length() == 4)
            {
                // replaceFirst treats the component as a regular expression and replaces its first
                // occurrence, which is the leading component.
                versionOnylString =
                    versionOnylString.replaceFirst(splittedVersion[0], splittedVersion[0]
                        .substring(2));
            }

            Version version = Version.fromString(versionOnylString);
            if (splittedVersionAndBuildString.length > 1
                && !splittedVersionAndBuildString[1].equals("dirty"))
            {
                try
                {
                    version =
                        new Version(version, Integer.valueOf(splittedVersionAndBuildString[1])
                            .intValue());
                }
                catch (NumberFormatException exc)
                {
                    logger.info("Invalid build number version: '%s'", versionString);
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
            logger.debug("Loaded version %s", version.getVersionString());
            return version;
        }
        return Version.UNDEFINED;
    }

    /**
     * Takes the token after 'ver' on the kernel command line and parses it like the other
     * versions; when it is absent, logs and returns Version.UNDEFINED.
     */
    public static Version loadUBootVersion()
    {
        String versionString =
            loadVersionFromKernelCommandLine(UBOOT_VERSION_VARIABLE, false);
        if (versionString == null)
        {
            logger.info("No u-boot version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }

    /**
     * Takes the value of the boot_script_version=... token and parses it; when it is absent, logs
     * and returns Version.UNDEFINED.
     */
    public static Version loadBootScriptVersion()
    {
        String versionString =
            loadVersionFromKernelCommandLine(BOOT_SCRIPT_VARIABLE, true);
        if (versionString == null)
        {
            logger.info("No boot script version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }

    /**
     * Load the current BusyBox version.
     * @return The new version retrieved from BusyBox or {@link Version#UNDEFINED} if it could not
     *         retrieve the version.
     */
    public static Version loadBusyBoxVersion()
    {
        try
        {
            // Uses the second space-separated word of the first output line and strips every 'v',
            // so 'BusyBox v1.30.1 (...)' becomes '1.30.1'. Only a zero exit code leads to parsing;
            // any other exit code, or fewer than two words, gives Version.UNDEFINED.
            Process process = Runtime.getRuntime().exec("busybox --help");
            int waitFor = process.waitFor();
            if (waitFor == 0)
            {
                List<String> lines = IOUtils.readLines(process.getInputStream());
                if (lines.size() > 0)
                {
                    String busyBoxVersionString = lines.get(0);
                    String[] splitted = busyBoxVersionString.split(" ");
                    if (splitted.length > 1)
                    {
                        return Version.fromString(splitted[1].replaceAll("v", ""));
                    }
                }
            }
        }
        catch (Exception exc)
        {
            logger.info("Could not retrieve busybox version: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        return Version.UNDEFINED;
    }

    /**
     * A missing value gives an empty string rather than null, unlike the other string loaders in
     * this class.
     */
    public static String loadApplianceBuildNumber()
    {
        String applianceBuildNumber =
            loadVersionFromKernelCommandLine(APPLIANCE_BUILD_NUMBER, true);
        if (applianceBuildNumber == null)
        {
            logger.debug("No appliance build number detected");
            return "";
        }
        return applianceBuildNumber;
    }

    /**
     * This method tries to retrieve information about the software distribution running on the
     * device. It executes the <code>cat /etc/issue</code> command and reads the output.
     * @return The distribution information of the device or null if the information was not
     *         available
     */
    public static String loadDistribution()
    {
        try
        {
            Process process = Runtime.getRuntime().exec("cat /etc/issue");
            int waitFor = process.waitFor();
            if (waitFor == 0)
            {
                List<String> lines = IOUtils.readLines(process.getInputStream());
                if (lines.size() > 0)
                {
                    // Scans from the end, so the last non-blank line of /etc/issue is chosen.
                    for (int index = lines.size() - 1; index >= 0; index--)
                    {
                        String line = lines.get(index);
                        if (!line.trim().isEmpty())
                        {
                            // Removes the literal backslash sequence ' \n \l' that getty expands,
                            // so 'MyDist 1.0 \n \l' becomes 'MyDist 1.0'.
                            return StringUtils.remove(line, " \\n \\l");
                        }
                    }
                }
            }
        }
        catch (Exception exc)
        {
            logger.info("Could not retrieve distribution: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        return null;
    }

    /**
     * Returns information about the bios version
     * @return the bios version or null if it is not available on the system
     */
    public static String loadBiosVersion()
    {
        try
        {
            String readBiosBinary = "/bin/esl/read_bios";
            // Returns null without running anything when the reader binary is absent.
            if (!new File(readBiosBinary).exists())
            {
                return null;
            }
            Process process = Runtime.getRuntime().exec(readBiosBinary);
            int waitFor = process.waitFor();
            if (waitFor == 0)
            {
                List<String> lines = IOUtils.readLines(process.getInputStream());
                if (lines.size() > 0)
                {
                    StringBuilder builder = new StringBuilder();
                    // Joins all output lines with '-', so lines 'V1' and 'R2' give 'V1-R2'.
                    for (String line : lines)
                    {
                        if (builder.length() != 0)
                        {
                            builder.append("-");
                        }
                        builder.append(line);
                    }
                    return builder.toString();
                }
            }
        }
        catch (Exception exc)
        {
            logger.info("Could not retrieve bios version information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        return null;
    }

}
