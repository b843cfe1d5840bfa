/*
 * Finds the matchings for an article number by scanning all matchings and splitting each stored
 * article number string into its separate numbers. A matching is kept when those numbers contain
 * the search key. The returned list is read-only and empty when nothing matches.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.ArticleNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matchings that show the article given as search key, among the article numbers they hold.
 */
public class MatchingsForArticleQuery extends DefaultDatasetQuery<MatchingRecord, ArticleNumber> {

    public MatchingsForArticleQuery(Dataset<MatchingRecord> dataset) {
        super(dataset, "matching/article", ArticleNumber.class);
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<ArticleNumber> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            // A matching holding several numbers in one string is listed once if any of them
            // equals the key.
            if (ArticleNumber.fromMultiString(matching.getArticleNumber()).contains(queryRestriction.getSearchKey())) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
