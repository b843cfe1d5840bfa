/*
 * Imports articles from an external database into level3 on a background schedule. The constructor
 * first prepares driver loading. It then reads the plugin configuration in a level3 transaction,
 * builds a Hibernate session factory from the configured XML file, and finally starts a reload
 * runner whose sleep time comes from the configured interval. Each periodic run opens a session
 * and runs the configured query. It compares every resulting article with the one level3 holds and
 * stores only those that differ. Shutdown stops the runner and closes the factory; all other
 * level3 callbacks do nothing, so data only flows from the database into level3.
 */
package com.welrilix.database;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.PeriodicTasksExecutor;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.toolkit.file.DynamicJarFileLoader;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import com.welrilix.database.configuration.Level3DatabaseConnectorConfiguration;

import java.io.File;
import java.util.Collection;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.joda.time.DateTime;

public class DatabaseConnector implements Level3Connector, PeriodicTasksExecutor {
    static ESLLogger logger = ESLLogger.getLogger(DatabaseConnector.class);

    private final Level3Interface level3;
    private final Shutdownable reloadThread;
    private final Level3DatabaseConnectorConfiguration configuration;
    private final SessionFactory sessionFactory;

    /**
     * The steps run in a fixed order: the configuration supplies the Hibernate file path, and the
     * reload runner starts last so that configuration and sessionFactory are already assigned when
     * it first reads them.
     */
    public DatabaseConnector(final Level3Interface level3) throws InitializationException {
        logger.info("Starting database connector");

        // Allow loading additional drivers from jar files
        new DynamicJarFileLoader(new File[] { getDriversDirectory() });

        this.level3 = level3;

        // Load configuration
        configuration = loadConfiguration(level3);

        // Set up Hibernate
        final File databaseConfigurationFile = new File(configuration.getDatabaseConfigurationFile());
        sessionFactory = initSessionFactory(databaseConfigurationFile);

        logger.info("Import from database configuration:%n%s", configuration);

        // Create reload thread
        final ReloadRunner reloadRunner = new ReloadRunner(this) {
            @Override
            protected long getReloadTime() {
                // The current time is passed on every call, so the sleep is recomputed for each
                // cycle instead of being fixed at startup.
                return DatabaseConnector.this.configuration.getReloadInterval().getReloadSleepTimeMillis(new DateTime());
            }
        };
        // The returned handle is kept only so that shutdown can stop the runner.
        reloadThread = ReloadRunner.startInBackground(reloadRunner, true);
    }

    /**
     * When ESL_PLUGIN_PATH is set and contains "custom-db", the drivers are looked up in
     * ../server-main/drivers; when it is unset or anything else, they are looked up in "drivers".
     * Both paths are relative to the working directory.
     */
    private File getDriversDirectory() {
        final String environment = System.getenv("ESL_PLUGIN_PATH");
        if (environment != null) {
            if (environment.contains("custom-db")) {
                return new File("../server-main/drivers");
            }
        }
        return new File("drivers");
    }

    /**
     * Catching Throwable means errors such as missing driver classes are also wrapped into
     * InitializationException, not only exceptions; the log shows just the file name, not its full
     * path.
     */
    private SessionFactory initSessionFactory(final File configFile) throws InitializationException {
        SessionFactory result;
        try {
            final Configuration configuration = new Configuration().configure(configFile);
            result = configuration.buildSessionFactory();
        } catch (final Throwable exc) {
            logger.error("Unable to configure database connection from file: %s", configFile.getName());
            throw new InitializationException(exc);
        }
        return result;
    }

    private Level3DatabaseConnectorConfiguration loadConfiguration(final Level3Interface level3)
            throws InitializationException {
        Level3DatabaseConnectorConfiguration result;
        // Stays null if creating the transaction itself fails, which is why rollback checks for
        // null.
        Transaction<?> transaction = null;
        try {
            // The plugin settings are read, and stored with their defaults, in one transaction.
            transaction = level3.getLevel2Interface().getLevel1Interface().getTransactionSupplier().newTransaction();
            result = new Level3DatabaseConnectorConfiguration(level3, level3.getPluginConfiguration(), transaction);
            transaction.commit();
        } catch (final Exception exc) {
            logger.error("Failed to load database import configuration");
            rollback(transaction);
            throw new InitializationException(exc);
        }
        return result;
    }

    /**
     * Swallows rollback failures, logging them only at debug level, so that the original exception
     * remains the one rethrown as InitializationException.
     */
    private void rollback(final Transaction<?> transaction) {
        if (transaction != null) {
            try {
                transaction.rollback();
            } catch (final Exception exc) {
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performPeriodicTasks() throws InterruptedException {
        // Every exception is logged and swallowed here rather than rethrown, so a failing database
        // or query only ends the current cycle and the runner carries on; the session is closed on
        // every path.
        Session session = null;
        // Open database connection, retrieve records and import them
        try {
            logger.debug("Importing records from database");
            session = sessionFactory.openSession();

            // getQueryExecutor builds a new executor on each call, but it reuses the same query
            // string and converter.
            final ArticleQueryExecutorManager queryExecutor = configuration.getQueryExecutor();
            final Collection<Article> articles = queryExecutor.queryArticles(session);

            // Calling size() on the filtered view runs every row through the converter once, and
            // the loop below converts them all again.
            logger.debug("Importing %d articles", articles.size());

            for (final Article newArticle : articles) {
                importArticle(newArticle);
            }

            logger.debug("Finished importing records from database");
        } catch (final Exception exc) {
            logger.error(exc.getMessage());
            logger.logException(exc);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Failures are handled per article, so one article that cannot be read or stored does not stop
     * the remaining ones in the cycle.
     */
    private void importArticle(final Article newArticle) {
        // Query article from level-3
        Article currentArticle = null;
        try {
            currentArticle = level3.queryArticle(newArticle.getArticleNumber());
        } catch (final Exception exc) {
            logger.error("Failed to query article %s", newArticle.getArticleNumber());
            logger.logException(exc);
            return;
        }

        // Compare, if differences, store imported article
        if (newArticle.isEqual(currentArticle)) {
            logger.info("Article %s not modified", newArticle.getArticleNumber());
        } else {
            logger.info("Article %s modified", newArticle.getArticleNumber());
            try {
                level3.storeArticle(newArticle, 0L);
            } catch (final Exception exc) {
                logger.error("Failed to store article %s", newArticle.getArticleNumber());
                logger.logException(exc);
            }
        }
    }

    @Override
    public void run() {
        // Called from background thread, nothing to do here
    }

    /**
     * Level3 changes are not written back to the database, so the import stays one-way.
     */
    @Override
    public void notifyArticleUpdated(final Article article) {
        // Nothing to do here
    }

    @Override
    public boolean isFinished() {
        // Never return true
        return false;
    }

    @Override
    public void notifyMatchingModified(final Matching matching) throws Exception {
        // Nothing to do here
    }

    @Override
    public void notifyUpdateFinished(final UpdateResult updateResult) {
        // Nothing to do here
    }

    @Override
    public void notifyLabelStatusChanged() {
        // Nothing to do here
    }

    @Override
    public void notifyLabelEvent(final LabelEvent labelEvent) {
        // Nothing to do here
    }

    @Override
    public void notifyEslProblem() {
        // Nothing to do here
    }

    @Override
    public void cleanup(final int days) {
        // Nothing to do here
    }

    /**
     * The reload thread is stopped before the factory is closed, because each cycle opens its
     * session from that factory.
     */
    @Override
    public void shutdown() {
        logger.info("Shutting down database connector");

        // Stop background reload thread
        reloadThread.shutdown();

        // close database connection
        sessionFactory.close();
    }
}
