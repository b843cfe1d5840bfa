/*
 * Looks up one label record by the numeric id inside its LabelId key, within the caller's
 * transaction, and returns it as a list of zero or one element.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.Collections;
import java.util.List;

public class LabelDetailsQuery extends DefaultDatasetQuery<LabelInfo, LabelId> {

    public LabelDetailsQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/details", LabelId.class, true);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<LabelId> queryRestriction, Transaction<?> transaction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // A null result from the id lookup is treated as not found, so the query returns an empty
        // list instead of failing.
        LabelInfo labelInfo = dataset.queryById(labelId.getId(), transaction);
        if (labelInfo == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(labelInfo);
    }
}
