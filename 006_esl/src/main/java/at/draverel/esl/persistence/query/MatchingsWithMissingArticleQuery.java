/*
 * Finds matchings with at least one article number for which the article source returns no
 * article. The matchings are read on the calling thread within the query's transaction. The
 * article lookups then run on a fresh thread, and the caller blocks on that thread's result.
 */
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
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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
        // The matchings are read before the thread starts, so the dataset is accessed only on the
        // caller's thread and within its transaction.
        final List<MatchingRecord> allMatchings = dataset.queryAll(transaction);
        // An article source may open a transaction of its own, which on this thread would end the
        // transaction of this query, so the sources are asked on another thread.
        FutureTask<List<MatchingRecord>> lookup = new FutureTask<>(new Callable<List<MatchingRecord>>() {
            @Override
            public List<MatchingRecord> call() throws Exception {
                List<MatchingRecord> matchings = new ArrayList<>();
                for (MatchingRecord matching : allMatchings) {
                    // A matching whose article string yields no numbers is never listed.
                    for (ArticleNumber articleNumber : ArticleNumber.fromMultiString(matching.getArticleNumber())) {
                        if (level2.queryArticle(articleNumber) == null) {
                            matchings.add(matching);
                            // The loop stops at the first unknown number, so a matching is added
                            // once; numbers A and B both unknown still give one entry.
                            break;
                        }
                    }
                }
                return matchings;
            }
        });
        new Thread(lookup).start();
        try {
            // get blocks until the lookup thread has finished; a failure there or an interruption
            // is rethrown as a DatasetException.
            return Collections.unmodifiableList(lookup.get());
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }
}
