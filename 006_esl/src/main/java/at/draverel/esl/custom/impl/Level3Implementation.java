/*
 * Level 3 keeps articles in an ORM dataset registered with level 1, with the custom field names
 * from the configuration. It also adds itself as an article source of level 2, so the labels level
 * 2 renders read their article data from this store. storeArticle writes a changed article,
 * notifies the level 3 connectors and calls level2.articleUpdated, which builds the render tasks.
 * Each read or write uses its own level 1 transaction, which is committed on success and rolled
 * back and rethrown on failure.
 */
package at.draverel.esl.custom.impl;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level2.QueryArticleConnector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.DefaultORMDataset;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Level 3 of the service: the article store. A stored article that changed renders the labels
 * matched with it (level 2). The store is level 2's article source.
 */
public class Level3Implementation extends AbstractLevelImplementation implements Level3Interface, QueryArticleConnector {

    /**
     * Kept so that changed articles can trigger rendering and connectors can be registered with
     * level 2.
     */
    private final Level2Implementation level2;
    private final ORMDataset<ArticleRecord> articleDataset;
    /**
     * A LinkedHashSet: each connector is notified once per stored article, in registration order.
     */
    private final Set<Level3Connector> connectors = new LinkedHashSet<Level3Connector>();

    public Level3Implementation(Level2Implementation level2, Level1Implementation level1) throws InitializationException, DatasetException {
        super(level1);
        this.level2 = level2;
        // The custom field names are read from the configuration once, here; getArticleFields
        // reads the configuration again on each call.
        this.articleDataset = new DefaultORMDataset<ArticleRecord>(ArticleRecord.class, ArticleRecord.getDatasetPermissions(),
                getCustomArticleFields());
        level1.registerDataset(ArticleRecord.class, articleDataset);
        // Level 2 has to exist first. Sources registered after this point are asked only when the
        // store has no answer.
        level2.registerArticleSource(this);
    }

    /**
     * Level 3 connectors are level 2 connectors too, so level 2 learns of them as well.
     */
    public void registerConnector(Level3Connector connector) throws InitializationException {
        connectors.add(connector);
        // Through level 2, the connector also reaches level 1 and, if it is a
        // QueryArticleConnector, the list of article sources, so one connector may end up in three
        // registries.
        level2.registerConnector(connector);
    }

    @Override
    public Level2Interface getLevel2Interface() {
        return level2;
    }

    /**
     * A new or changed article is stored, the level 3 connectors learn of it and the labels matched
     * with it are rendered; an unchanged article gives no tasks. The long is the external id of the
     * tasks.
     */
    @Override
    public TaskTransaction storeArticle(Article article, long externalId) throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            ArticleRecord record = queryArticleRecord(article.getArticleNumber(), transaction);
            if (record == null) {
                record = ArticleRecord.fromArticle(article);
            } else if (!record.updateFrom(article)) {
                transaction.commit();
                return TaskTransaction.EMPTY_TRANSACTION;
            }
            // A new record and a changed existing one are both written through the same store
            // call.
            articleDataset.store(record, UserId.SYSTEM, transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
        // Notification runs only after a successful commit, so a connector that reads the store
        // sees the new data.
        for (Level3Connector connector : connectors) {
            connector.notifyArticleUpdated(article);
        }
        // Level 2 opens its own transaction, which can see the article committed above, and
        // returns the render tasks for every label matched with the article number.
        return level2.articleUpdated(article.getArticleNumber(), externalId);
    }

    /**
     * Null if the store holds no article of that number.
     */
    @Override
    public Article queryArticle(ArticleNumber articleNumber) throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            ArticleRecord record = queryArticleRecord(articleNumber, transaction);
            transaction.commit();
            // The record is converted to an Article after the commit.
            return record != null ? record.toArticle() : null;
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    @Override
    public Article queryArticle(Gtin gtin) throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
            ArticleRecord record = ormTransaction.querySingleRow(ormTransaction.createQuery(
                    "select a from ArticleRecord a join a.gtins g where g = :gtin").setParameter("gtin", gtin.toLong()), ArticleRecord.class);
            transaction.commit();
            return record != null ? record.toArticle() : null;
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    @Override
    public void deleteArticle(ArticleNumber articleNumber) throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            // Deleting neither notifies level 3 connectors nor renders the labels matched with the
            // article; later tasks for those labels become error tasks.
            ArticleRecord record = queryArticleRecord(articleNumber, transaction);
            if (record != null) {
                articleDataset.delete(record, UserId.SYSTEM, transaction);
            }
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    /**
     * Name and price, then the custom fields of the setting articleCustomFields.
     */
    @Override
    public List<String> getArticleFields() {
        // A copy is made because Arrays.asList returns a fixed-size list, and addAll on it would
        // throw UnsupportedOperationException.
        List<String> articleFields = new ArrayList<String>(Arrays.asList("name", "price"));
        articleFields.addAll(getCustomArticleFields());
        return articleFields;
    }

    private static List<String> getCustomArticleFields() {
        // StringUtils.split drops empty pieces, so "colour;;size" gives [colour, size].
        return Arrays.asList(StringUtils.split(Config.getArticleCustomFields(), ";"));
    }

    @Override
    public void removeAllArticles() throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            // Only article records are cleared; matchings that refer to them stay, and nothing is
            // rendered.
            articleDataset.clear(transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    private ArticleRecord queryArticleRecord(ArticleNumber articleNumber, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // The article number is compared in its toString form, which must equal how it was stored.
        return ormTransaction.querySingleRow(ormTransaction.createQuery("from ArticleRecord a where a.articleNumber = :articleNumber")
                .setParameter("articleNumber", articleNumber.toString()), ArticleRecord.class);
    }

}
