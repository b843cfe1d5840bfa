package at.draverel.esl.labelstatistics;

import at.draverel.esl.persistence.record.BaseRecord;
import at.draverel.esl.persistence.record.LabelInfo;

/**
 * Base class used for all kind of statistics.
 *
 */
public abstract class LabelStatistics extends BaseRecord {

    /**
     * These values are fixed at construction. The count starts at zero and grows by one for each
     * label that process accepts.
     */
    protected final StatisticCategory statisticCategory;
    protected final int totalLabels;
    protected int count;

    public LabelStatistics(StatisticCategory statisticCategory, int totalLabels) {
        this.statisticCategory = statisticCategory;
        this.totalLabels = totalLabels;
        count = 0;
    }

    /**
     * Returns the category of these statistics.
     *
     * @return the category of these statistics
     */
    public StatisticCategory getCategory() {
        return this.statisticCategory;
    }

    /**
     * Returns the total number of labels.
     *
     * @return the total number of labels
     */
    public int getTotalLabels() {
        return this.totalLabels;
    }

    /**
     * Returns the currently counted number of labels.
     *
     * @return the currently counted number of labels
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Called once per label. Implementations increment count when the label falls into this
     * statistic's bucket.
     */
    public abstract void process(LabelInfo labelInfo);

    /**
     * Returns the unique identifier of this statistic.
     *
     * @return the unique identifier of this statistic
     */
    public abstract String getIdentifier();

    /**
     * Returns the description of this statistic.
     *
     * @return the description of this statistic
     */
    public abstract String getDescription();

    /**
     * Statistics are not stored records, so the id is always 0 and setId ignores its argument.
     */
    public Long getId() {
        return 0L;
    }

    public void setId(Long id) {
        //ignore
    }

    /**
     * The identifier doubles as the name.
     */
    public String getName() {
        return getIdentifier();
    }
}
