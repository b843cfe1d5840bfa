package at.draverel.esl.custom.impl;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level2.QueryArticleConnector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.DefaultORMDataset;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.WebserviceRequestHandler;

import com.welrilix.rendering.ImageRenderingEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Level 3 of the service: the article store. A stored article that changed renders the labels
 * matched with it (level 2). The store is level 2's article source.
 */
public class Level3Implementation implements Level3Interface, QueryArticleConnector {

    private final Level2Implementation level2;
    private final Level1Implementation level1;
    private final ORMDataset<ArticleRecord> articleDataset;
    private final Set<Level3Connector> connectors = new LinkedHashSet<Level3Connector>();
    private DataImporter dataImporter;
    private DataExporter dataExporter;

    public Level3Implementation(Level2Implementation level2, Level1Implementation level1) throws InitializationException, DatasetException {
        this.level2 = level2;
        this.level1 = level1;
        this.articleDataset = new DefaultORMDataset<ArticleRecord>(ArticleRecord.class, ArticleRecord.getDatasetPermissions(),
                getCustomArticleFields());
        level1.registerDataset(ArticleRecord.class, articleDataset);
        level2.registerArticleSource(this);
    }

    /**
     * Level 3 connectors are level 2 connectors too, so level 2 learns of them as well.
     */
    public void registerConnector(Level3Connector connector) throws InitializationException {
        connectors.add(connector);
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
            articleDataset.store(record, UserId.SYSTEM, transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
        for (Level3Connector connector : connectors) {
            connector.notifyArticleUpdated(article);
        }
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
        List<String> articleFields = new ArrayList<String>(Arrays.asList("name", "price"));
        articleFields.addAll(getCustomArticleFields());
        return articleFields;
    }

    private static List<String> getCustomArticleFields() {
        return Arrays.asList(StringUtils.split(Config.getArticleCustomFields(), ";"));
    }

    @Override
    public void removeAllArticles() throws Exception {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            articleDataset.clear(transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    private ArticleRecord queryArticleRecord(ArticleNumber articleNumber, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        return ormTransaction.querySingleRow(ormTransaction.createQuery("from ArticleRecord a where a.articleNumber = :articleNumber")
                .setParameter("articleNumber", articleNumber.toString()), ArticleRecord.class);
    }

    @Override
    public DataImporter getDataImporter() {
        return dataImporter;
    }

    public void setDataImporter(DataImporter dataImporter) {
        this.dataImporter = dataImporter;
    }

    @Override
    public DataExporter getDataExporter() {
        return dataExporter;
    }

    public void setDataExporter(DataExporter dataExporter) {
        this.dataExporter = dataExporter;
    }

    @Override
    public void registerResourceClass(Class<?> resourceClass) {
        level1.registerResourceClass(resourceClass);
    }

    @Override
    public void registerSingleton(Object singleton) {
        level1.registerSingleton(singleton);
    }

    @Override
    public void registerRequestHandler(WebserviceRequestHandler requestHandler) throws InitializationException {
        level1.registerRequestHandler(requestHandler);
    }

    @Override
    public <T, S> void registerQuery(DatasetQuery<T, S> query) throws InitializationException {
        level1.registerQuery(query);
    }

    @Override
    public <T extends Commitable> void registerDataset(Class<T> datasetClass, Dataset<T> dataset) throws InitializationException {
        level1.registerDataset(datasetClass, dataset);
    }

    @Override
    public void registerProblemStatus(ProblemStatus problemStatus) throws InitializationException {
        level1.registerProblemStatus(problemStatus);
    }

    @Override
    public <T, S> DatasetQuery<T, S> getQuery(String name) {
        return level1.getQuery(name);
    }

    @Override
    public Collection<DatasetQuery<?, ?>> getQueries() {
        return level1.getQueries();
    }

    @Override
    public <T, S> QueryResult<T> executeQuery(DatasetQuery<T, S> query, QueryRestriction<S> arg) throws DatasetException {
        return level1.executeQuery(query, arg);
    }

    @Override
    public <T, S> int executeCountQuery(DatasetQuery<T, S> query, QueryRestriction<S> arg) throws DatasetException {
        return level1.executeCountQuery(query, arg);
    }

    @Override
    public <T extends Commitable> Dataset<T> getDataset(Class<T> entityClass) {
        return level1.getDataset(entityClass);
    }

    @Override
    public PluginConfiguration getPluginConfiguration() {
        return level1.getPluginConfiguration();
    }

    @Override
    public ImageRenderingEngine getRenderingEngine() {
        return level1.getRenderingEngine();
    }

    @Override
    public void shutdownService() {
        level1.shutdownService();
    }
}
