package at.draverel.esl.persistence.maintenance;

import at.draverel.toolkit.file.FileUtils;

/**
 * Statistic information for a database table
 */
public class DatabaseTableSizeStatistic {
    private final String tableName;
    private final long sizeInBytes;
    private final long usedSizeInBytes;
    private final long freeableSizeInBytes;

    /**
     * The sizes are stored as passed, with no check against each other or against zero.
     */
    public DatabaseTableSizeStatistic(final String tableName, final long sizeInBytes,
                                      final long usedSizeInBytes, final long freeableSizeInBytes) {
        this.tableName = tableName;
        this.sizeInBytes = sizeInBytes;
        this.usedSizeInBytes = usedSizeInBytes;
        this.freeableSizeInBytes = freeableSizeInBytes;
    }

    /**
     * @return Database table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @return Total table size in bytes
     */
    public long getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * @return Used table size in bytes
     */
    public long getUsedSizeInBytes() {
        return usedSizeInBytes;
    }

    /**
     * @return Freeable table size in bytes
     */
    public long getFreeableSizeInBytes() {
        return freeableSizeInBytes;
    }

    @Override
    public String toString() {
        // Sizes are rendered with FileUtils.toReadableSize for logging. Use the getters when exact
        // byte counts are needed.
        return String.format("%s: total=%s, used=%s, freeable=%s", tableName,
                FileUtils.toReadableSize(sizeInBytes),
                FileUtils.toReadableSize(usedSizeInBytes),
                FileUtils.toReadableSize(freeableSizeInBytes));
    }
}
