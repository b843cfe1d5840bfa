/*
 * Answers a query from a list that subclasses supply through getRecords, so paging, counting and
 * metadata come from this class and the data source from the subclass. Each getResult or getCount
 * call fetches the whole list again. Paged requests then cut one page out of it with
 * ScrollableQueryResult and report the full list size as the total. No custom fields are ever
 * reported.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;

import java.util.Collections;
import java.util.List;

/**
 * This query accesses data from a in-memory data list
 *
 */
public abstract class ListDatasetQuery<T, S> extends AbstractDatasetQuery<T, S> {

    private final String url;
    private final Class<T> recordClass;
    private final Class<S> parameterClass;
    private final boolean singleRecordExpected;

    public ListDatasetQuery(final String url, final Class<T> recordClass, final Class<S> parameterClass) {
        this( url, recordClass, parameterClass, false );
    }

    /**
     * Stores the query's fixed metadata; the three-argument form assumes more than one record may
     * come back.
     */
    public ListDatasetQuery(final String url, final Class<T> recordClass, final Class<S> parameterClass, final boolean singeRecordExcpected) {
        this.url = url;
        this.recordClass = recordClass;
        this.parameterClass = parameterClass;
        this.singleRecordExpected = singeRecordExcpected;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Class<T> getRecordClass() {
        return recordClass;
    }

    @Override
    public List<String> getCustomFields() {
        return Collections.emptyList();
    }

    @Override
    public Class<S> getParameterClass() {
        return this.parameterClass;
    }

    @Override
    public boolean isSingleRecordExpected() {
        return singleRecordExpected;
    }

    @Override
    public QueryResult<T> getResult(final QueryRestriction<S> queryRestriction, final Transaction<?> transaction) throws DatasetException {
        // The full list is loaded whether or not paging is on, so memory use grows with the whole
        // result, not the page size.
        final List<T> list = getRecords( queryRestriction.getSearchKey(), transaction );
        if (queryRestriction.isPagedResults()) {
            final ScrollableQueryResult<T> fullResults = new ScrollableQueryResult<T>( list );
            final QueryResult<T> pageResults = fullResults.getResultsForPage( queryRestriction.getPage(), queryRestriction.getRecordsPerPage() );
            final List<T> records = pageResults.getRecords();
            // The total comes from the unpaged list, so a client can work out the page count while
            // getting only one page of records.
            return QueryResult.newPagedResult( records, fullResults.getTotalRecords(),
                    queryRestriction.getPage(), queryRestriction.getRecordsPerPage() );
        }
        return QueryResult.newUnpagedResult( list );
    }

    @Override
    public int getCount(final QueryRestriction<S> queryRestriction, final Transaction<?> transaction) throws DatasetException {
        // Counting also builds the complete list; only the restriction's search key is used and
        // its paging settings are ignored.
        return getRecords( queryRestriction.getSearchKey(), transaction ).size();
    }

    protected abstract List<T> getRecords(S searchKey, Transaction<?> transaction) throws DatasetException;

}
