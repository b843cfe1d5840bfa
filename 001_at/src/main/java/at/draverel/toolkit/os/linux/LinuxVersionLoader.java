/*
 * Reports version details of the running Linux system and what it was built from. Some values come
 * from the first line of /proc/cmdline, found by variable name and, for versions, turned into a
 * Version by one shared parser. The rest come from running a command, waiting for it to exit, then
 * reading its standard output. Caught failures are logged and returned as Version.UNDEFINED, null
 * or an empty string instead of being thrown, and each method that starts a process hands it to
 * closeStreams in a finally block.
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
    /**
     * Read as a file, not run; only its first line is searched, as space-separated tokens.
     */
    private static String KERNEL_CMD_LINE = "/proc/cmdline";

    /**
     * Looked up with useCurrentIndex false, so the value is the token after the one starting with
     * "ver", not part of that token.
     */
    private static String UBOOT_VERSION_VARIABLE = "ver";
    /**
     * Looked up with useCurrentIndex true, so the token is expected to read name=value.
     */
    private static String BOOT_SCRIPT_VARIABLE = "boot_script_version";
    private static String APPLIANCE_BUILD_NUMBER = "welrilix-appliance-build";

    /**
     * Milliseconds before the timer task scheduled in loadKernelVersion fires; no other method
     * here uses a timeout.
     */
    private static final long DEFAULT_PROCESS_TIMEOUT = 20000; // 20 seconds

    /* executes uname -r */
    public static Version loadKernelVersion() {
        Process process = null;
        Timer timeoutTimer = null;
        InterruptTimerTask interrupter = null;
        boolean interruptCaught = false;

        try {
            // A daemon timer thread, so a timer left behind cannot keep the JVM from exiting; it
            // is cancelled in the finally block.
            timeoutTimer = new Timer(true);
            // The task is handed the calling thread, which is the one that blocks in waitFor
            // below.
            interrupter = new InterruptTimerTask(Thread.currentThread(), logger);
            timeoutTimer.schedule(interrupter, DEFAULT_PROCESS_TIMEOUT);

            process = Runtime.getRuntime().exec(KERNEL_VERSION_COMMAND);
            // Output is read only after the process has exited; uname -r prints a single short
            // line.
            int exitCode = process.waitFor();
            logger.debug("Command finished with return value %d", exitCode);

            List<String> lines = IOUtils.readLines(process.getInputStream());
            if (lines.size() > 0) {
                // parsing
                String versionString = lines.get(0);
                // StringUtils.split drops empty tokens, so "4.14.98-12" gives ["4.14.98", "12"]; a
                // blank line gives an empty array, splitted[0] then throws, and the generic catch
                // turns that into UNDEFINED.
                String[] splitted = StringUtils.split(versionString, "-");

                Version kernelVersion = Version.fromString(splitted[0]);
                logger.debug("Received kernel version string '%s'", versionString);

                if (splitted.length > 1) {
                    try {
                        // Only the second token counts as the build number: "5.10.0-21-extra"
                        // gives build 21, while "4.19.0-rt" fails to parse and keeps the plain
                        // version.
                        kernelVersion = new Version(kernelVersion, Integer.valueOf(splitted[1]));
                    } catch (NumberFormatException exc) {
                        logger.debug("Invalid build number in kernel version: '%s'", versionString);
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
                logger.debug("Loaded kernel version %s", kernelVersion.getVersionString());
                return kernelVersion;
            } else {
                logger.debug("Could not obtain kernel version");
            }
        } catch (InterruptedException exc) {
            // interrupted by the timeout timer or by the caller
            interruptCaught = true;
            // The wait was cut short, so the command may still be running when we get here.
            if (process != null) {
                process.destroy();
            }
        } catch (Exception exc) {
            logger.info("Failed to read kernel version: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            if (process != null) {
                closeStreams(process);
            }
            // Cancelling stops a timeout that has not fired yet. An interrupt from a fired timeout
            // is cleared below, so it never reaches the caller; an interrupt from the caller is kept.
            boolean timeoutFired = interrupter != null && !interrupter.cancel();
            // Ends the timer's background thread; cancelling only the task would leave that thread
            // waiting for more tasks.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (timeoutFired) {
                // clear a pending interrupt flag
                Thread.interrupted();
            } else if (interruptCaught) {
                // waitFor cleared the flag when it threw, so it is set again here for the caller
                // to see.
                Thread.currentThread().interrupt();
            }
        }
        // Reached on empty output and after any caught failure.
        return Version.UNDEFINED;
    }

    /**
     * Finds the first token on the first line that starts with variableName, so the match is by
     * prefix. With useCurrentIndex true it returns that token with "name=" removed ("ver=1.2"
     * gives "1.2"); with false it returns the next token, or null if the match was last. Null also
     * stands for no match, an empty file or a read error.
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
                            return splitted[index].replace(variableName + "=", "");
                        } else {
                            return (index + 1) < splitted.length ? splitted[index + 1] : null;
                        }
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (IOException exc) {
            logger.info("Unable to kernel command line version");
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        }
    }

    /**
     * Turns strings like "2016.01-5" into a Version: the part before the first dash is the
     * version, and the part after it, unless it is "dirty", is the build number.
     */
    private static Version parseVersionFromString(String versionString) {
        if (versionString != null) {
            // String.split returns an empty array only when the input holds nothing but dashes; a
            // plain "1.2" yields one element.
            String splittedVersionAndBuildString[] = versionString.split("-");
            if (splittedVersionAndBuildString.length == 0) {
                return Version.UNDEFINED;
            }
            String splittedVersion[] = StringUtils.split(splittedVersionAndBuildString[0], ".");
            if (splittedVersion.length == 0) {
                return Version.UNDEFINED;
            }
            String versionOnylString = splittedVersionAndBuildString[0];
            // A four-character leading field is cut to its last two characters: "2016.01-5"
            // becomes version "16.01", then build 5 is added below.
            if (splittedVersion[0].length() == 4) {
                versionOnylString = versionOnylString.replaceFirst(splittedVersion[0], splittedVersion[0].substring(2));
            }
            Version version = Version.fromString(versionOnylString);
            // A "-dirty" suffix is skipped; any other non-numeric suffix is logged and the version
            // is kept without a build number.
            if (splittedVersionAndBuildString.length > 1 && !splittedVersionAndBuildString[1].equals("dirty")) {
                try {
                    version = new Version(version, Integer.valueOf(splittedVersionAndBuildString[1]));
                } catch (NumberFormatException exc) {
                    logger.info("Invalid build number version: '%s'", versionString);
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
            logger.debug("Loaded version %s", version.getVersionString());
            return version;
        } else {
            return Version.UNDEFINED;
        }
    }

    /**
     * The u-boot version sits in the token after "ver", so a cmdline with "ver" as the last token
     * also yields UNDEFINED.
     */
    public static Version loadUBootVersion() {
        String versionString = loadVersionFromKernelCommandLine(UBOOT_VERSION_VARIABLE, false);
        if (versionString == null) {
            logger.info("No u-boot version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }

    public static Version loadBootScriptVersion() {
        String versionString = loadVersionFromKernelCommandLine(BOOT_SCRIPT_VARIABLE, true);
        if (versionString == null) {
            logger.info("No boot script version detected");
            return Version.UNDEFINED;
        }
        return parseVersionFromString(versionString);
    }

    /* executes busybox --help */
    public static Version loadBusyBoxVersion() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("busybox --help");
            int waitFor = process.waitFor();
            // A nonzero exit status yields UNDEFINED without reading any output.
            if (waitFor == 0) {
                List<String> lines = IOUtils.readLines(process.getInputStream());
                if (lines.size() > 0) {
                    // parsing
                    String busyBoxVersionString = lines.get(0);
                    // The second space-separated word is the version: a first line "BusyBox
                    // v1.30.1 (build)" gives "v1.30.1", and removing every "v" leaves "1.30.1".
                    String[] splitted = busyBoxVersionString.split(" ");
                    if (splitted.length > 1) {
                        return Version.fromString(splitted[1].replaceAll("v", ""));
                    }
                }
            }
        } catch (Exception exc) {
            logger.info("Could not retrieve busybox version: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            if (process != null) {
                closeStreams(process);
            }
        }
        return Version.UNDEFINED;
    }

    /**
     * Unlike the Version loaders, absence is reported as StringUtils.EMPTY rather than null or
     * UNDEFINED.
     */
    public static String loadApplianceBuildNumber() {
        String applianceBuildNumber = loadVersionFromKernelCommandLine(APPLIANCE_BUILD_NUMBER, true);
        if (applianceBuildNumber == null) {
            logger.debug("No appliance build number detected");
            return StringUtils.EMPTY;
        }
        return applianceBuildNumber;
    }

    public static String loadDistribution() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /etc/issue");
            int waitFor = process.waitFor();
            if (waitFor == 0) {
                List<String> lines = IOUtils.readLines(process.getInputStream());
                if (lines.size() > 0) {
                    //parsing
                    for (int i = lines.size() - 1; i >= 0; i--) {
                        String line = lines.get(i);
                        if (!line.trim().isEmpty()) {
                            // Removes the literal text " \n \l" (backslash escapes, not a
                            // newline): "Example 1.0 \n \l" becomes "Example 1.0".
                            return StringUtils.remove(line, " \\n \\l");
                        }
                    }
                }
            }
        } catch (Exception exc) {
            logger.info("Could not retrieve distribution: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } finally {
            if (process != null) {
                closeStreams(process);
            }
        }
        // Null, not an empty string, when nothing was found or the command failed.
        return null;
    }

    public static String loadBiosVersion() {
        Process process = null;
        try {
            String readBiosBinary = "/bin/esl/read_bios";
            // A missing helper binary returns null without starting a process.
            if (!new File(readBiosBinary).exists()) {
                return null;
            }
            process = Runtime.getRuntime().exec(readBiosBinary);
            int waitFor = process.waitFor();
            if (waitFor != 0) {
                return null;
            }

            List<String> lines = IOUtils.readLines(process.getInputStream());
            if (lines.size() <= 0) {
                return null;
            }
            //parsing
            StringBuilder builder = new StringBuilder();
            // Joins all output lines with dashes, so lines "A" and "B" give "A-B"; since the check
            // is on the builder length, an empty first line means no dash before the next line.
            for (String line : lines) {
                if (builder.length() != 0) {
                    builder.append("-");
                }
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception exc) {
            logger.info("Could not retrieve bios version information: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        } finally {
            if (process != null) {
                closeStreams(process);
            }
        }
    }

    /** Closes the streams of a started process and ends it. */
    static void closeStreams(Process process) {
        // Called from every finally block in this class that started a process, and from
        // SmartDiskMonitor; closeQuietly ignores IOExceptions, and destroy comes only after all
        // three streams are closed.
        IOUtils.closeQuietly(process.getInputStream());
        IOUtils.closeQuietly(process.getOutputStream());
        IOUtils.closeQuietly(process.getErrorStream());
        process.destroy();
    }
}
