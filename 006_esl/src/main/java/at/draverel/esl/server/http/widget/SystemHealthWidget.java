/*
 * Text widget reporting host health: load, memory use, use per file system, and a CPU temperature
 * verdict. Hardware info is loaded fresh on each reload. File system data is instead pushed in
 * through notifyFileSystemInformationUpdated, and the latest snapshot is reused by every reload.
 * Until the first notification no file system fields are shown. Load failures are logged as
 * warnings, and an interrupt is re-asserted on the thread.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.server.FileSystemInformationListener;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystem;
import at.draverel.toolkit.os.FileSystemInfo;
import at.draverel.toolkit.os.linux.LinuxHardwareInfo;
import at.draverel.toolkit.os.linux.LinuxHardwareInfoLoader;

import java.io.IOException;
import java.util.Map;

public class SystemHealthWidget extends TextBasedWidget implements FileSystemInformationListener {

    static ESLLogger logger = ESLLogger.getLogger(SystemHealthWidget.class);

    private static final String WIDGET_ID = "system-health";
    private static final String WIDGET_TITLE = "System Health";
    private static final int MAX_TEMPERATURE = 100;

    /**
     * Latest snapshot from the listener callback; null until the first notification arrives.
     */
    private FileSystemInfo fileSystemInfo;

    public SystemHealthWidget(){
        super(WIDGET_ID);
    }

    @Override
    public void reload() {
        clearFields();

        try {
            LinuxHardwareInfo hardwareInfo = LinuxHardwareInfoLoader.load();
            // The average system load is printed as returned, with a percent sign appended and no
            // scaling.
            addField("CPU Usage", String.format("%s %%", String.valueOf(hardwareInfo.getAverageSystemLoad())));
            // Used over total memory as a percentage, for example 2 GB of 8 GB gives "25.00 %".
            double usedPercent = (double)hardwareInfo.getUsedMemory() / (double)hardwareInfo.getTotalMemory() * 100.0;
            addField("Used Memory", String.format("%.2f %%", usedPercent));
            if(fileSystemInfo != null) {
                for (FileSystem fs : fileSystemInfo.getFileSystems()) {
                    // Each file system gets its own field named by its label. For example, 30 of
                    // 120 bytes gives "25.00 % used".
                    double usedFsPercent = (double) fs.getUsedSpaceInBytes() / (double) fs.getTotalSpaceInBytes() * 100.0;
                    addField(fs.getLabel(), String.format("%.2f %% used", usedFsPercent));
                }
            }
            try{
                int sumOfDegrees = 0;
                for(Map.Entry<String, String> entry : hardwareInfo.getTemperatures().entrySet()){
                    // Only readings ending in " °C" are summed, and others are ignored. For
                    // example, "45 °C" and "55 °C" sum to 100.
                    if(entry.getValue().endsWith(" °C")){
                        Integer degrees = Integer.valueOf(entry.getValue().replaceAll(" °C", ""));
                        sumOfDegrees += degrees;
                    }
                }
                if(sumOfDegrees > 0){
                    // Integer division of the sum by the core count: a sum of 100 over 2 cores
                    // gives 50, which is below 100, so the verdict is "Normal". A sum of 0 adds no
                    // temperature field at all.
                    if((sumOfDegrees / hardwareInfo.getNumberOfCores()) >= MAX_TEMPERATURE){
                        addField("CPU Temperature", "Warning: Temperature critical!");
                    } else {
                        addField("CPU Temperature", "Normal");
                    }
                }
            }catch (NumberFormatException exc){
                logger.warn("Could not parse CPU temperature: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
        } catch (IOException exc) {
            logger.warn("Could not load hardware info: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } catch (InterruptedException exc) {
            logger.warn("Could not load hardware info: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }

    @Override
    public void notifyFileSystemInformationUpdated(FileSystemInfo fileSystemInfo) {
        // Replaces the stored snapshot. The new data shows up at the next reload.
        this.fileSystemInfo = fileSystemInfo;
    }
}
