package at.draverel.esl.persistence.query;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.ArticleNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matchings that hold an article number no article source knows.
 */
public class MatchingsWithMissingArticleQuery extends DefaultDatasetQuery<MatchingRecord, Void> {

    private final Level2Interface level2;

    public MatchingsWithMissingArticleQuery(Dataset<MatchingRecord> dataset, Level2Interface level2) {
        super(dataset, "matching/missing/article", Void.class);
        this.level2 = level2;
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        List<MatchingRecord> matchings = new ArrayList<>();
        try {
            for (MatchingRecord matching : dataset.queryAll(transaction)) {
                for (ArticleNumber articleNumber : ArticleNumber.fromMultiString(matching.getArticleNumber())) {
                    if (level2.queryArticle(articleNumber) == null) {
                        matchings.add(matching);
                        break;
                    }
                }
            }
        } catch (DatasetException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
        return Collections.unmodifiableList(matchings);
    }
}
