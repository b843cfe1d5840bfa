/*
 * Declares the service facade that custom code registers with: web resource classes, singletons,
 * request handlers, dataset queries, datasets keyed by entity class, and problem statuses. Queries
 * can then be looked up by name and run either for results or for a count. Registration can fail
 * with InitializationException and query execution with DatasetException.
 */
package at.draverel.esl.custom;

import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceRequestHandler;

import com.welrilix.rendering.ImageRenderingEngine;

import java.util.Collection;

public interface ESLInterface {

    void registerResourceClass(Class<?> resourceClass);

    void registerSingleton(Object singleton);

    void registerRequestHandler(WebserviceRequestHandler requestHandler) throws InitializationException;

    <T, S> void registerQuery(DatasetQuery<T, S> query) throws InitializationException;

    <T extends Commitable> void registerDataset(Class<T> datasetClass, Dataset<T> dataset) throws InitializationException;

    void registerProblemStatus(ProblemStatus problemStatus) throws InitializationException;

    <T, S> DatasetQuery<T, S> getQuery(String name);

    /**
     * The queries come back with wildcard types. getQuery returns a typed query, but its T and S
     * come only from the call site, since the name argument carries no type.
     */
    Collection<DatasetQuery<?, ?>> getQueries();

    <T, S> QueryResult<T> executeQuery(DatasetQuery<T, S> query, QueryRestriction<S> arg) throws DatasetException;

    <T, S> int executeCountQuery(DatasetQuery<T, S> query, QueryRestriction<S> arg) throws DatasetException;

    <T extends Commitable> Dataset<T> getDataset(Class<T> entityClass);

    PluginConfiguration getPluginConfiguration();

    ImageRenderingEngine getRenderingEngine();

    /**
     * Ends the service that this interface gives access to.
     */
    void shutdownService();

}
