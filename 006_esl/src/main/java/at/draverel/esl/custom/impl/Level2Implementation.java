/*
 * Level 2 sits between level 1 (tasks, transactions, registries) and the article sources. It keeps
 * one matching record per label in its own ORM dataset and, on construction, registers that
 * dataset, its matching queries and itself with level 1. Each change reads or writes records in a
 * level 1 transaction, commits, then turns the affected records into tasks with createTask. A task
 * carries a template from the configured template path and the articles found by the article
 * sources in registration order, serialized to XML. Tasks are handed to level 1 as one task order.
 */
package at.draverel.esl.custom.impl;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.custom.ForceUpdateConnector;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.custom.level2.QueryArticleConnector;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.DefaultORMDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.MatchingForLabelQuery;
import at.draverel.esl.persistence.query.MatchingsForArticleQuery;
import at.draverel.esl.persistence.query.MatchingsForGtinQuery;
import at.draverel.esl.persistence.query.MatchingsForTemplateQuery;
import at.draverel.esl.persistence.query.MatchingsForUnlicencedLabelsQuery;
import at.draverel.esl.persistence.query.MatchingsWithMissingArticleQuery;
import at.draverel.esl.persistence.query.MatchingsWithMissingTemplateQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.xml.ArticleXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Level 2 of the service: labels are matched with articles and a template. A changed matching, a
 * changed article or a changed template renders the matched labels anew, as a template task with
 * the articles as its document. Articles come from the level 2 connectors that answer article
 * queries, and from the article store of level 3. Everything of level 1 goes to the level 1
 * implementation.
 */
public class Level2Implementation extends AbstractLevelImplementation implements Level2Interface, Level1Connector, ForceUpdateConnector {

    /**
     * Shared by all instances; used to log articles that no source could find.
     */
    static ESLLogger logger = ESLLogger.getLogger(Level2Implementation.class);

    /**
     * Dataset for matching records; the same object backs every query registered in the
     * constructor.
     */
    private final ORMDataset<MatchingRecord> matchingDataset;
    private final ArticleXMLSerializer articleSerializer;
    /**
     * A LinkedHashSet, so each connector is notified once, in registration order, even if it is
     * registered twice.
     */
    private final Set<Level2Connector> connectors = new LinkedHashSet<Level2Connector>();
    /**
     * A list searched in order, so the first source registered wins. A connector registered twice
     * is added here twice.
     */
    private final List<QueryArticleConnector> articleSources = new ArrayList<QueryArticleConnector>();

    /**
     * Registers the matching dataset and this implementation as the force update connector of
     * level 1, so a forced update of a label renders its matching.
     */
    public Level2Implementation(Level1Implementation level1) throws InitializationException, DatasetException {
        super(level1);
        this.matchingDataset = new DefaultORMDataset<MatchingRecord>(MatchingRecord.class, MatchingRecord.getDatasetPermissions());
        this.articleSerializer = new ArticleXMLSerializer();
        level1.registerDataset(MatchingRecord.class, matchingDataset);
        level1.registerQuery(new MatchingForLabelQuery(matchingDataset));
        level1.registerQuery(new MatchingsForArticleQuery(matchingDataset));
        // This query and the missing-article query receive this instance so they can look up
        // articles through queryArticle.
        level1.registerQuery(new MatchingsForGtinQuery(matchingDataset, this));
        level1.registerQuery(new MatchingsForTemplateQuery(matchingDataset));
        // The cast assumes level 1 registered its LabelInfo dataset as a LabelInfoDataset;
        // otherwise construction fails with ClassCastException.
        level1.registerQuery(new MatchingsForUnlicencedLabelsQuery(matchingDataset, (LabelInfoDataset) level1.getDataset(LabelInfo.class)));
        level1.registerQuery(new MatchingsWithMissingArticleQuery(matchingDataset, this));
        level1.registerQuery(new MatchingsWithMissingTemplateQuery(matchingDataset));
        // Registered as a level 1 connector; the no-op notification methods below exist to satisfy
        // that role.
        level1.registerConnector(this);
    }

    /**
     * Level 2 connectors are level 1 connectors too, so level 1 learns of them as well.
     */
    public void registerConnector(Level2Connector connector) throws InitializationException {
        connectors.add(connector);
        if (connector instanceof QueryArticleConnector) {
            // The connector becomes an article source too, placed after any source already
            // registered, such as the level 3 store.
            registerArticleSource((QueryArticleConnector) connector);
        }
        level1.registerConnector(connector);
    }

    public void registerArticleSource(QueryArticleConnector articleSource) {
        // No duplicate check: a source added twice is asked twice in each lookup.
        articleSources.add(articleSource);
    }

    @Override
    public Level1Interface getLevel1Interface() {
        return level1;
    }

    /**
     * An empty matching removes the label's matching; any other is stored and renders the label.
     * The long is the external id of the tasks.
     */
    @Override
    public TaskTransaction modifyMatchings(Collection<Matching> matchings, long externalId) throws Exception {
        // Holds only stored or updated records, so empty (deleting) matchings produce no task.
        List<MatchingRecord> modified = new ArrayList<MatchingRecord>();
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            for (Matching matching : matchings) {
                // Every matching is looked up by its label inside the shared transaction, so an
                // earlier change in the same batch is visible to a later one.
                MatchingRecord record = queryMatching(matching.getLabelId(), transaction);
                if (matching.isEmptyMatching()) {
                    if (record != null) {
                        matchingDataset.delete(record, UserId.SYSTEM, transaction);
                    }
                } else {
                    if (record == null) {
                        record = MatchingRecord.fromMatching(matching);
                    } else {
                        record.updateFromMatching(matching);
                    }
                    matchingDataset.store(record, UserId.SYSTEM, transaction);
                    modified.add(record);
                }
            }
            // A single commit covers the whole batch; any failure rolls back every change and
            // rethrows before any connector is notified.
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
        // Connectors hear about every matching in the batch, deletions included, and only after
        // the commit succeeds.
        for (Matching matching : matchings) {
            for (Level2Connector connector : connectors) {
                connector.notifyMatchingModified(matching);
            }
        }
        // Example: three matchings, one empty with an existing record and two new, give one
        // delete, two stores and a task order of two tasks.
        return addTasks("Modify matchings", modified, TaskPriority.DEFAULT, externalId);
    }

    /**
     * Renders every label matched with the article.
     */
    @Override
    public TaskTransaction articleUpdated(ArticleNumber articleNumber, long externalId) throws Exception {
        List<MatchingRecord> matchings;
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            // A matching may hold several article numbers; the query finds it by any of them.
            matchings = new MatchingsForArticleQuery(matchingDataset).getResult(
                    QueryRestriction.newUnpagedSearchQuery(ArticleNumber.class, articleNumber), transaction).getRecords();
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
        return addTasks(String.format("Article %s updated", articleNumber), matchings, TaskPriority.DEFAULT, externalId);
    }

    /**
     * Renders every label matched with the template that the filter names. The tasks are sent at
     * once (the callers ask for no delay), with external id 0.
     */
    @Override
    public TaskTransaction forceUpdateFromTemplate(String filter, TaskPriority taskPriority, long delay) throws Exception {
        // queryMatchings opens and commits its own transaction. The filter must equal the stored
        // template value exactly, because the query uses no pattern matching.
        List<MatchingRecord> matchings = queryMatchings("template", filter);
        // The delay parameter is not passed on.
        return addTasks(String.format("Template %s updated", filter), matchings, taskPriority, 0L);
    }

    /**
     * The first article source that knows the article answers; null if none does.
     */
    @Override
    public Article queryArticle(ArticleNumber articleNumber) throws Exception {
        // Sources are asked one after another; an exception from any of them stops the search and
        // reaches the caller.
        for (QueryArticleConnector articleSource : articleSources) {
            Article article = articleSource.queryArticle(articleNumber);
            if (article != null) {
                return article;
            }
        }
        return null;
    }

    @Override
    public Article queryArticle(Gtin gtin) throws Exception {
        for (QueryArticleConnector articleSource : articleSources) {
            Article article = articleSource.queryArticle(gtin);
            if (article != null) {
                return article;
            }
        }
        return null;
    }

    @Override
    public void removeAllMatchings() throws Exception {
        // Only the matching records are cleared; no tasks are created and no connector is
        // notified.
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            matchingDataset.clear(transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    /**
     * The task of a label's matching, for a forced update; an error task if the label has none.
     */
    @Override
    public Task forceUpdate(LabelId labelId, TaskPriority taskPriority, long externalId) throws Exception {
        MatchingRecord matching;
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            matching = queryMatching(labelId, transaction);
            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
        // The task is built after the commit, so the article lookups in createTask run outside
        // this transaction.
        return matching != null ? createTask(matching, taskPriority, externalId)
                : new ErrorTask(labelId, taskPriority, externalId, UpdateError.ERROR_CODE_CONTENT_NOT_AVAILABLE);
    }

    private TaskTransaction addTasks(String title, List<MatchingRecord> matchings, TaskPriority taskPriority, long externalId) throws Exception {
        // Each matching becomes one task, so the order lists them in the same order as the
        // records.
        List<Task> tasks = new ArrayList<Task>(matchings.size());
        for (MatchingRecord matching : matchings) {
            tasks.add(createTask(matching, taskPriority, externalId));
        }
        // The title and external id are used for the whole order and for each of its tasks.
        return level1.addTasks(new TaskOrder(title, externalId, tasks));
    }

    /**
     * A template task whose document holds the matched articles. A label whose article no source
     * knows gets an error task.
     */
    private Task createTask(MatchingRecord matching, TaskPriority taskPriority, long externalId) throws Exception {
        List<Article> articles = new ArrayList<Article>();
        // A matching can name several articles in one string, and fromMultiString splits it into
        // individual article numbers.
        for (ArticleNumber articleNumber : ArticleNumber.fromMultiString(matching.getArticleNumber())) {
            Article article = queryArticle(articleNumber);
            if (article == null) {
                logger.warn("Article %s of label %s not found", articleNumber, matching.getLabelIdString());
                // The first missing article ends the loop, so later article numbers are not looked
                // up and the label gets no partial document.
                return new ErrorTask(matching.getLabelId(), taskPriority, externalId, UpdateError.ERROR_CODE_CONTENT_NOT_AVAILABLE);
            }
            articles.add(article);
        }
        // The template name stored in the matching is resolved under the configured template path
        // each time a task is built.
        FileTemplateSource templateSource = new FileTemplateSource(new File(Config.getTemplatePath()), matching.getTemplate());
        // The articles are serialized in the order of their numbers in the matching. The boolean
        // flags and page 0 are passed to the task as fixed values.
        return new TemplateXMLTask(matching.getLabelId(), taskPriority, externalId, true, templateSource,
                articleSerializer.toXML(articles), Page.PAGE_0, false);
    }

    private MatchingRecord queryMatching(LabelId labelId, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Runs in the caller's transaction. Callers treat a null result as a label with no
        // matching.
        return ormTransaction.querySingleRow(ormTransaction.createQuery("from MatchingRecord m where m.label = :label")
                .setParameter("label", labelId.getId()), MatchingRecord.class);
    }

    private List<MatchingRecord> queryMatchings(String field, String value) throws DatasetException {
        Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
        try {
            ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
            @SuppressWarnings("unchecked")
            List<MatchingRecord> matchings = ormTransaction.createQuery(String.format("from MatchingRecord m where m.%s = :value", field))
                    .setParameter("value", value).list();
            transaction.commit();
            return matchings;
        } catch (DatasetException | RuntimeException exc) {
            transaction.rollback();
            throw exc;
        }
    }

    /**
     * As a level 1 connector this implementation only answers forced updates; it keeps no state.
     */
    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
    }

    @Override
    public void notifyLabelStatusChanged() {
    }

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
    }

    @Override
    public void notifyEslProblem() {
    }

    @Override
    public void run() {
    }

    /**
     * Matching records are removed only by an empty matching or removeAllMatchings, so daysToKeep
     * has no effect here.
     */
    @Override
    public void cleanup(int daysToKeep) {
    }

    @Override
    public void shutdown() {
    }
}
