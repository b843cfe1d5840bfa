/*
 * Lists the matchings whose template name, resolved as a file under the configured template path,
 * does not exist. The file system is checked once per matching of the dataset, and the result is
 * read-only.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matchings whose template file is not in the template directory.
 */
public class MatchingsWithMissingTemplateQuery extends DefaultDatasetQuery<MatchingRecord, Void> {

    public MatchingsWithMissingTemplateQuery(Dataset<MatchingRecord> dataset) {
        super(dataset, "matching/missing/template", Void.class);
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            // The name is taken relative to the template path, so a name with a subdirectory is
            // looked up below it, and a missing template directory makes every matching count as
            // missing.
            if (!new File(Config.getTemplatePath(), matching.getTemplate()).exists()) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
