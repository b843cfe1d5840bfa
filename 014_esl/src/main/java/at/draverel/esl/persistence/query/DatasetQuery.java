package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;

import java.util.List;

/**
 * A {@link DatasetQuery} is used for querying records from data sources during a runtime of an application. It is only used as a helper for
 * a dataset and will hold the data type of the queried records and a query result. The {@link DatasetQuery} can be used to retrieve data from
 * various data sources. A {@link QueryRestriction} defining how the results should be limited is passed to the query.
 *
 */
public interface DatasetQuery<T, S> {

    public String getUrl();

    public Class<T> getRecordClass();

    /**
     * Gets a list of custom fields of the query.
     */
    public List<String> getCustomFields();

    /**
     * Type of the search key S carried by QueryRestriction. It is Void for restrictions built by
     * newQuery, newPagedQuery or newUnpagedQuery, which carry no key.
     */
    public Class<S> getParameterClass();

    /**
     * Only reported. In ListDatasetQuery the flag is stored from the constructor and getResult
     * does not read it.
     */
    public boolean isSingleRecordExpected();

    /**
     * Executes the query from this query with the given restrictions and returns the query result. The query result will contain the result
     * for one page of records. The total number of available results should be also available from the result.
     *
     * @param restriction The restriction on how the query should get executed. The query can be limited to one page of records by setting the
     *                    {@link QueryRestriction#isPagedResults()} in the restriction.
     * @return the query result of the executed query for the given restrictions.
     */
    public QueryResult<T> getResult(QueryRestriction<S> restriction) throws DatasetException;

    /**
     * Returns the total number of results available applying the given queryRestriction.
     */
    public int getCount(QueryRestriction<S> queryRestriction) throws DatasetException;
}
