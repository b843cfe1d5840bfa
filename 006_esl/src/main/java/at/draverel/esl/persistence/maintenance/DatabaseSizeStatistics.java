/*
 * Sums per-table size statistics into database-wide totals for total, used and freeable bytes. The
 * public constructor computes the totals from the given tables. The private constructor takes
 * preset totals and is used only for the EMPTY constant. The per-table collection is exposed only
 * as a read-only view.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.toolkit.file.FileUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * Container for database table size values.
 */
public class DatabaseSizeStatistics {

    /**
     * Uses -1 for every total so it can be told apart from a real statistic with no tables, whose
     * totals are 0.
     */
    public static final DatabaseSizeStatistics EMPTY = new DatabaseSizeStatistics(Collections.<DatabaseTableSizeStatistic>emptyList(), -1L, -1L, -1L);

    private final Collection<DatabaseTableSizeStatistic> statistics;

    private final long totalSizeInBytes;
    private final long freeableSizeInBytes;
    private final long usedSizeInBytes;

    /**
     * The totals are fixed at construction, so later changes to the passed collection do not
     * update them. For example, tables of 4096 and 8192 bytes give a total of 12288.
     */
    public DatabaseSizeStatistics(final Collection<DatabaseTableSizeStatistic> statistics) {
        this.statistics = statistics;
        long size = 0;
        long freeable = 0;
        long used = 0;
        for (DatabaseTableSizeStatistic statistic : statistics) {
            size += statistic.getSizeInBytes();
            freeable += statistic.getFreeableSizeInBytes();
            used += statistic.getUsedSizeInBytes();
        }
        totalSizeInBytes = size;
        freeableSizeInBytes = freeable;
        usedSizeInBytes = used;
    }

    private DatabaseSizeStatistics(final Collection<DatabaseTableSizeStatistic> statistics, long totalSizeInBytes, long freeableSizeInBytes, long usedSizeInBytes) {
        this.statistics = statistics;
        this.totalSizeInBytes = totalSizeInBytes;
        this.freeableSizeInBytes = freeableSizeInBytes;
        this.usedSizeInBytes = usedSizeInBytes;
    }

    /**
     * The view is read-only, but it still reflects the collection passed in, because that
     * collection is wrapped rather than copied.
     */
    public Collection<DatabaseTableSizeStatistic> getStatistics() {
        return Collections.unmodifiableCollection(statistics);
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public long getFreeableSizeInBytes() {
        return freeableSizeInBytes;
    }

    public long getUsedSizeInBytes() {
        return usedSizeInBytes;
    }

    @Override
    public String toString() {
        return String.format("Database statistic: total=%s, used=%s, freeable=%s", FileUtils.toReadableSize(totalSizeInBytes), FileUtils.toReadableSize(usedSizeInBytes), FileUtils.toReadableSize(freeableSizeInBytes));
    }
}
