/*
 * Lists the matchings of one label by scanning every record of the matching dataset and keeping
 * those whose label equals the id of the LabelId search key. The result is read-only and empty
 * when nothing matches.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The matching of the label given as search key.
 */
public class MatchingForLabelQuery extends DefaultDatasetQuery<MatchingRecord, LabelId> {

    public MatchingForLabelQuery(Dataset<MatchingRecord> dataset) {
        // "matching/label" is the name and LabelId the key type handed to the base query.
        super(dataset, "matching/label", LabelId.class);
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<LabelId> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            if (matching.getLabel().equals(queryRestriction.getSearchKey().getId())) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
