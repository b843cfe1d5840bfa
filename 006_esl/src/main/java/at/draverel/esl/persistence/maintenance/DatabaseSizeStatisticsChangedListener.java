package at.draverel.esl.persistence.maintenance;

/**
 * Gets notified when the database size statistics change.
 */
public interface DatabaseSizeStatisticsChangedListener {

    /**
     * Gets called when the database size statistics change.
     *
     * @param statistics
     *            The new database statistic.
     */
    public void databaseSizeStatisticsChanged(final DatabaseSizeStatistics statistics);
}
