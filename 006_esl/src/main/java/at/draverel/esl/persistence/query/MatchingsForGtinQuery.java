package at.draverel.esl.persistence.query;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Matchings that show the article with the GTIN given as search key; none when no article has it.
 */
public class MatchingsForGtinQuery extends DefaultDatasetQuery<MatchingRecord, Gtin> {

    private final Level2Interface level2;

    public MatchingsForGtinQuery(Dataset<MatchingRecord> dataset, Level2Interface level2) {
        super(dataset, "matching/gtin", Gtin.class);
        this.level2 = level2;
    }

    @Override
    protected List<MatchingRecord> getRecords(QueryRestriction<Gtin> queryRestriction, Transaction<?> transaction)
            throws DatasetException {
        final Gtin gtin = queryRestriction.getSearchKey();
        // An article source may open a transaction of its own, which on this thread would end the
        // transaction of this query, so the sources are asked on another thread.
        FutureTask<Article> lookup = new FutureTask<>(new Callable<Article>() {
            @Override
            public Article call() throws Exception {
                return level2.queryArticle(gtin);
            }
        });
        new Thread(lookup).start();
        Article article;
        try {
            article = lookup.get();
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
        List<MatchingRecord> matchings = new ArrayList<>();
        for (MatchingRecord matching : dataset.queryAll(transaction)) {
            if (article != null && ArticleNumber.fromMultiString(matching.getArticleNumber()).contains(article.getArticleNumber())) {
                matchings.add(matching);
            }
        }
        return Collections.unmodifiableList(matchings);
    }
}
