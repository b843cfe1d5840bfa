/*
 * Reports whether the process whose PID is stored in a fixed file is alive, by running ps -p on
 * the file's contents.
 */
package at.draverel.toolkit.appliance;

import at.draverel.toolkit.file.FileUtils;

import java.io.File;

public class ESLServiceWatcher {

    private static final String PS_CMD = "ps -p";
    private static final String PID_FILE = "/tmp/welrilix.pid";

    public static boolean isRunning() throws Exception {
        File pidFile = new File(PID_FILE);
        if (pidFile.exists()) {
            final String line = FileUtils.read(pidFile);
            Process process = Runtime.getRuntime().exec(String.format("%s %s", PS_CMD, line));
            // Blocks until ps ends; ps -p exits non-zero when no process has that PID, so that
            // case and a missing file both give false.
            int exit = process.waitFor();
            if (exit != 0) {
                return false;
            } else
                return true;
        } else
            return false;
    }
}
