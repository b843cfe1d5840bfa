/*
 * Returns all label statistics records the dataset holds, with no restriction; the Void key
 * carries no value.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;

import java.util.List;

public class LabelStatisticsQuery extends DefaultDatasetQuery<LabelStatistics, Void> {

    public LabelStatisticsQuery(Dataset<LabelStatistics> dataset) {
        super(dataset, "labelinfo/statistics", Void.class);
    }

    @Override
    protected List<LabelStatistics> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // The dataset's list is returned directly, without the unmodifiable wrapper that the
        // time-filtered queries use.
        return dataset.queryAll(transaction);
    }
}
