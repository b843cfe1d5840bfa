/*
 * Holds one reading of memory, load, core count, per-core temperatures and SMART disk rows, built
 * by LinuxHardwareInfoLoader and rendered by HardwareInfoXMLSerializer. Used memory is derived as
 * total minus free rather than stored. The collections are kept as given: the SMART list is handed
 * out read-only, while the temperature map is returned as is.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.log.ESLLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LinuxHardwareInfo {
    static ESLLogger logger = ESLLogger.getLogger(LinuxHardwareInfo.class);

    private final long totalMemory;
    private final long freeMemory;
    private final double averageSystemLoad;
    private final int numberOfCores;
    private final Map<String, String> temperatures;
    private final List<SmartDiskAttribute> smartDiskAttributes;

    public LinuxHardwareInfo(long totalMemory, long freeMemory, double averageSystemLoad,
            int numberOfCores, Map<String, String> temperatures,
            List<SmartDiskAttribute> smartDiskAttributes) {
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.averageSystemLoad = averageSystemLoad;
        this.numberOfCores = numberOfCores;
        this.temperatures = temperatures;
        this.smartDiskAttributes = smartDiskAttributes;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getUsedMemory() {
        // For example, total 8000 and free 3000 give 5000.
        return totalMemory - freeMemory;
    }

    public double getAverageSystemLoad() {
        return averageSystemLoad;
    }

    public int getNumberOfCores() {
        return numberOfCores;
    }

    public boolean isTemperatureAvailable() {
        return temperatures.size() > 0;
    }

    public Map<String, String> getTemperatures() {
        return temperatures;
    }

    public boolean isSmartDiskAttributesAvailable() {
        // The serializer checks this before reading element 0 of the list.
        return smartDiskAttributes.size() > 0;
    }

    public List<SmartDiskAttribute> getSmartDiskAttributes() {
        return Collections.unmodifiableList(smartDiskAttributes);
    }

}
