/*
 * Base class for level 2 and level 3. Each ESLInterface method is passed unchanged to the level 1
 * instance given to the constructor, so registrations and queries made through any level land in
 * the same level 1 registries. The only state of its own is the data importer and exporter. They
 * stay null until their setters are called, and nothing here uses them.
 */
package at.draverel.esl.custom.impl;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceRequestHandler;

import com.welrilix.rendering.ImageRenderingEngine;

import java.util.Collection;

/**
 * What level 2 and level 3 share: the level 1 registrations, queries and datasets they hand on to
 * level 1, and the importer and exporter their server gives them.
 */
public abstract class AbstractLevelImplementation implements ESLInterface {

    /**
     * Shared level 1 instance. Subclasses also use it directly to open transactions and to
     * register their own datasets and queries.
     */
    protected final Level1Implementation level1;
    /**
     * Null until setDataImporter is called; callers of the getter must handle that.
     */
    private DataImporter dataImporter;
    private DataExporter dataExporter;

    protected AbstractLevelImplementation(Level1Implementation level1) {
        this.level1 = level1;
    }

    public DataImporter getDataImporter() {
        return dataImporter;
    }

    /**
     * Nothing checks for null or repeated calls; each call replaces the previous importer.
     */
    public void setDataImporter(DataImporter dataImporter) {
        this.dataImporter = dataImporter;
    }

    public DataExporter getDataExporter() {
        return dataExporter;
    }

    public void setDataExporter(DataExporter dataExporter) {
        this.dataExporter = dataExporter;
    }

    @Override
    public void registerResourceClass(Class<?> resourceClass) {
        // Every register method delegates, so a resource or query registered through level 2 or 3
        // can also be found through level 1.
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

    /**
     * Level 1 keys the dataset by the class passed here, and getDataset below looks it up under
     * that same class.
     */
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
        // The query runs in level 1; any DatasetException it throws reaches the caller unchanged.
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
        // Every level returns the same rendering engine, the one owned by level 1.
        return level1.getRenderingEngine();
    }

    @Override
    public void shutdownService() {
        // Shuts down the shared level 1, so shutting down any level stops all the others with it.
        level1.shutdownService();
    }
}
