/*
 * Implements DatasetQuery over an in-memory list that a subclass supplies through getRecords.
 * Paging is done afterwards by slicing the full list with ScrollableQueryResult, so every call
 * loads all matching records. Custom fields are always an empty list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;

import java.util.Collections;
import java.util.List;

public abstract class ListDatasetQuery<T, S> implements DatasetQuery<T, S> {
    private final String url;

    private final Class<T> recordClass;

    private final Class<S> parameterClass;

    private final boolean singleRecordExpected;

    /**
     * Simple utility query that pages a list of records in memory.
     *
     * @param url        a not null string.
     * @param recordClass a not null class.
     */
    public ListDatasetQuery(String url, Class<T> recordClass, Class<S> parameterClass)
    {
        // Defaults singleRecordExpected to false.
        this(url, recordClass, parameterClass, false);
    }

    public ListDatasetQuery(String url, Class<T> recordClass, Class<S> parameterClass, boolean singeRecordExcpected)
    {
        this.url = url;
        this.recordClass = recordClass;
        this.parameterClass = parameterClass;
        this.singleRecordExpected = singeRecordExcpected;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public Class<T> getRecordClass()
    {
        return recordClass;
    }

    @Override
    public List<String> getCustomFields()
    {
        return Collections.emptyList();
    }

    @Override
    public Class<S> getParameterClass()
    {
        return parameterClass;
    }

    @Override
    public boolean isSingleRecordExpected()
    {
        return singleRecordExpected;
    }

    @Override
    public QueryResult<T> getResult(QueryRestriction<S> queryRestriction) throws DatasetException
    {
        List<T> list = getRecords(queryRestriction.getSearchKey());
        // Pages are zero-based slices. With 25 records, page 2 and 10 records per page, the slice
        // is 20 to 25, and the total stays 25. A page past the end gives an empty list.
        if (queryRestriction.isPagedResults())
        {
            ScrollableQueryResult<T> fullResults = new ScrollableQueryResult<T>(list);
            QueryResult<T> pageResults = fullResults.getResultsForPage(queryRestriction.getPage(), queryRestriction.getRecordsPerPage());
            List<T> records = pageResults.getRecords();
            // The page and records-per-page values are unboxed here, so a paged restriction must
            // carry both.
            return QueryResult.newPagedResult(records, fullResults.getTotalRecords(), queryRestriction.getPage(), queryRestriction.getRecordsPerPage());
        }
        else
        {
            return QueryResult.newUnpagedResult(list);
        }
    }

    @Override
    public int getCount(QueryRestriction<S> queryRestriction) throws DatasetException
    {
        // Loads the full unpaged list only to take its size; page settings in the restriction are
        // ignored.
        return getRecords(queryRestriction.getSearchKey()).size();
    }

    /**
     * Non paged.
     *
     * @param searchKey a nullable search key.
     * @return not null list
     */
    protected abstract List<T> getRecords(S searchKey) throws DatasetException;
}
