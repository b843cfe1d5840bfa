/*
 * Scans every matching of the dataset and keeps those whose template name equals the search key
 * string. The hits are returned as a read-only list, empty when none match.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matchings that use the template given as search key.
 */
public class MatchingsForTemplateQuery extends DefaultDatasetQuery<MatchingRecord, String> {

    public MatchingsForTemplateQuery(Dataset<MatchingRecord> dataset) {
        super(dataset, "matching/template", String.class);
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<String> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            // The key is on the left of equals, so a matching without a template simply does not
            // match instead of throwing.
            if (queryRestriction.getSearchKey().equals(matching.getTemplate())) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
