package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;

import java.util.List;

/**
 * Interface to a dataset query. Implements both the query and the dataset accessor
 *
 */
public interface DatasetQuery<T, S> {
    /**
     * Get the URL which activates this query
     *
     * @return the URL of this query
     */
    public String getUrl();


    public Class<T> getRecordClass();

    /**
     * Get the names of custom fields that are returned by this query
     *
     * @return The custom fields of this query
     */
    public List<String> getCustomFields();

    public Class<S> getParameterClass();

    public boolean isSingleRecordExpected();

    /**
     * Get the result of this query
     *
     * @return the result of the query
     */
    public QueryResult<T> getResult(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException;

    public int getCount(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException;
}
