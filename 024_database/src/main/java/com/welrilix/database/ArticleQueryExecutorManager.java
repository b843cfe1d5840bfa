/*
 * Runs one configured native SQL query through a Hibernate session and turns the result rows into
 * articles. Each row becomes a map from column alias to value, and the converter turns each map
 * into an Article. Rows the converter maps to null are dropped. The query runs inside a
 * transaction that is begun and committed within the same call, so the caller only has to supply
 * an open session.
 */
package com.welrilix.database;

import at.draverel.esl.type.Article;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.welrilix.database.converter.DatabaseArticleConverter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

/**
 * Query a database and make a database-agnostic article collection out of it.
 */
public class ArticleQueryExecutorManager {
    static ESLLogger logger = ESLLogger.getLogger(ArticleQueryExecutorManager.class);

    private final String queryString;
    private final DatabaseArticleConverter converter;

    public ArticleQueryExecutorManager(final String queryString, final DatabaseArticleConverter converter) {

        this.queryString = queryString;
        this.converter = converter;
    }

    public Collection<Article> queryArticles(final Session session) throws HibernateException {
        final Transaction transaction = session.beginTransaction();
        final SQLQuery query = session.createSQLQuery(queryString);
        // Makes each result row a map keyed by column alias, which is the input type the converter
        // expects.
        query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        final List<Map<String, Object>> articles = query.list();
        logger.info("Received %d article entries from database", articles.size());
        transaction.commit();

        // Guava's transform and filter return lazy views over the row list, so the converter runs
        // again each time the returned collection is iterated or sized.
        return Collections2.filter(Collections2.transform(articles, converter), Predicates.<Article> notNull());
    }
}
