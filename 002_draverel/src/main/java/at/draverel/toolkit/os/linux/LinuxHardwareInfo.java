/*
 * Gathers a one-time snapshot of Linux host state into a value object whose fields are set once in
 * the constructor. load reads memory lines from /proc/meminfo and takes load and core count from
 * the platform OperatingSystemMXBean. It then runs an external script once per core for
 * temperatures, adds two fixed file system roots and passes everything to the constructor.
 * toReadableSize formats sizes, and the XML serializer uses it.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystemInfo;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;

import org.apache.commons.io.FileUtils;

public class LinuxHardwareInfo {

    static ESLLogger logger = ESLLogger.getLogger(LinuxHardwareInfo.class);

    private static final File MEMINFO_FILE = new File("/proc/meminfo");
    private static final String CPU_TEMP_SCRIPT = "/bin/esl/temperature.sh";
    /**
     * The core index is appended as the script's only argument, for example
     * "/bin/esl/temperature.sh 2".
     */
    private static final String CPU_TEMP_SCRIPT_FORMAT = CPU_TEMP_SCRIPT + " %d";

    private final long totalMemory;
    private final long freeMemory;

    private final double averageSystemLoad;

    private final int numberOfCores;

    private final Map<String, String> temperatures;

    private final FileSystemInfo fileSystemInfo;

    public LinuxHardwareInfo(long totalMemory, long freeMemory, double averageSystemLoad, int numberOfCores, Map<String, String> temperatures, FileSystemInfo fileSystemInfo) {
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.averageSystemLoad = averageSystemLoad;
        this.numberOfCores = numberOfCores;
        this.temperatures = temperatures;
        this.fileSystemInfo = fileSystemInfo;
    }

    /**
     * @return total memory in kB
     */
    public long getTotalMemory() {
        return totalMemory;
    }

    /**
     * Also in kB, as read from the MemFree line.
     */
    public long getFreeMemory() {
        return freeMemory;
    }

    public long getUsedMemory() {
        return totalMemory - freeMemory;
    }

    public double getAverageSystemLoad() {
        return averageSystemLoad;
    }

    public int getNumberOfCores() {
        return numberOfCores;
    }

    /**
     * True as soon as any entry exists, including "N/A" entries.
     */
    public boolean isTemperatureAvailable() {
        return temperatures.size() > 0;
    }

    public Map<String, String> getTemperatures() {
        return temperatures;
    }

    public FileSystemInfo getFileSystemInfo() {
        return fileSystemInfo;
    }

    public static LinuxHardwareInfo load() throws IOException, InterruptedException {
        long totalMemory = 0;
        long freeMemory = 0;
        try {
            // If the file can't be read, both values stay 0, the error is logged, and load carries
            // on.
            List<String> readLines = FileUtils.readLines(MEMINFO_FILE);
            for (String line : readLines) {
                // Matching is by prefix, so only the MemTotal and MemFree lines are used;
                // MemAvailable matches neither.
                if (line.startsWith("MemTotal")) {
                    totalMemory = parseMemInfo(line);
                } else if (line.startsWith("MemFree")) {
                    freeMemory = parseMemInfo(line);
                }
            }
        } catch (IOException exc) {
            logger.info("Could not get memory information: %s", exc.getMessage());
            logger.logException(exc);
        }

        MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
        OperatingSystemMXBean osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc, ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME, OperatingSystemMXBean.class);
        // The raw load is turned into a percentage of all cores. With 4 cores, 1.234567 becomes
        // 0.30864, then 30.864, then 30.86 after rounding to two decimals. A load of 6.0 is capped
        // at 1.0, giving 100.0.
        double averageSystemLoad = osMBean.getSystemLoadAverage();
        int numberOfCores = osMBean.getAvailableProcessors();
        averageSystemLoad /= numberOfCores;
        averageSystemLoad = averageSystemLoad > 1.0 ? 1.0 : averageSystemLoad;
        averageSystemLoad *= 100.0;
        averageSystemLoad = Math.round(averageSystemLoad * 100) / 100.0;

        Map<String, String> temperatures = new HashMap<String, String>();
        int unavailableTemperatures = 0;
        // Without the script, every core counts as unavailable, so the check below clears the map.
        if (new File(CPU_TEMP_SCRIPT).exists()) {
            for (int coreIndex = 0; coreIndex < numberOfCores; ++coreIndex) {
                try {
                    Process process = Runtime.getRuntime().exec(String.format(CPU_TEMP_SCRIPT_FORMAT, coreIndex));
                    ProcessOutputReader reader = new ProcessOutputReader(process.getInputStream());
                    // The reader is started before waitFor, so the script's output can be read
                    // while it runs.
                    reader.start();
                    process.waitFor();
                    if (reader.getLines().size() > 0) {
                        // Only the first output line is kept, with " °C" added, under a key such
                        // as "Core 0". A script with no output adds no entry and is not counted as
                        // unavailable.
                        temperatures.put(String.format("Core %d", coreIndex), String.format("%s \u00b0C", reader.getLines().iterator().next()));
                    }
                } catch (Exception exc) {
                    logger.info("Error parsing sensor information: %s", exc.getMessage());
                    logger.logException(exc);
                    // A failing core is kept as "N/A" so that partial results still show it.
                    temperatures.put(String.format("Core %d", coreIndex), "N/A");
                    ++unavailableTemperatures;
                }
            }
        } else {
            unavailableTemperatures = numberOfCores;
        }

        // if no temperature could be read, clear the table
        if (unavailableTemperatures == numberOfCores) {
            temperatures.clear();
        }

        FileSystemInfo fsInfo = new FileSystemInfo();
        // The two roots are fixed, whatever partitions the host really has.
        fsInfo.addFileSystem(new File("/"), "System Partition");
        fsInfo.addFileSystem(new File("/esl"), "Data Partition");

        return new LinuxHardwareInfo(totalMemory, freeMemory, averageSystemLoad, numberOfCores, temperatures, fsInfo);
    }

    private static long parseMemInfo(String line) {
        String[] split = line.split(" ");
        if (split.length > 1) {
            // Meminfo lines end in "<number> kB". Even with runs of spaces giving empty tokens,
            // the second-to-last token is the number: "MemTotal:    8048576 kB" gives 8048576.
            return Long.parseLong(split[split.length - 2]);
        }
        return 0;
    }

    /**
     * converts byte counts into a human readable string
     */
    public static String toReadableSize(long size, int sizeIndex) {
        if (size <= 0) {
            // Zero or negative sizes return a bare "0" with no unit.
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the floor of log base 1024. sizeIndex shifts the unit for inputs not in
        // bytes. 1536 at index 0 gives 1.5 "kB", and 1536000 gives 1.46, shown as "1.5 MB" by the
        // one-decimal pattern.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups + sizeIndex];
    }
}
