/*
 * Base for queries whose records are produced in Java rather than by a database statement.
 * Subclasses supply the full list through getRecords. getResult then pages it in memory through
 * ScrollableQueryResult when the restriction asks for pages, and wraps it unpaged otherwise. The
 * constructor values are only stored and returned by the getters.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;

import java.util.Collections;
import java.util.List;

public abstract class DefaultQuery<T, S> extends AbstractDatasetQuery<T, S> {
    private final String url;
    private final Class<T> recordClass;
    private final Class<S> parameterClass;
    /**
     * This value is reported by isSingleRecordExpected. It stays false unless the four-argument
     * constructor sets it.
     */
    private final boolean singleRecordExpected;

    public DefaultQuery(String url, Class<T> recordClass, Class<S> parameterClass) {
        this(url, recordClass, parameterClass, false);
    }

    public DefaultQuery(String url, Class<T> recordClass, Class<S> parameterClass, boolean singleRecordExpected) {
        this.url = url;
        this.recordClass = recordClass;
        this.parameterClass = parameterClass;
        this.singleRecordExpected = singleRecordExpected;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public Class<T> getRecordClass() {
        return this.recordClass;
    }

    @Override
    public List<String> getCustomFields() {
        // These queries never declare custom fields.
        return Collections.emptyList();
    }

    @Override
    public Class<S> getParameterClass() {
        return this.parameterClass;
    }

    @Override
    public boolean isSingleRecordExpected() {
        return this.singleRecordExpected;
    }

    @Override
    public QueryResult<T> getResult(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // The whole list is built before paging, so asking for one page still loads every record.
        final List<T> records = getRecords(queryRestriction, transaction);
        if(queryRestriction.isPagedResults()) {
            // Page number and page size come from the restriction and are applied by
            // ScrollableQueryResult to the list already built.
            return new ScrollableQueryResult<>(records).getResultsForPage(queryRestriction.getPage(), queryRestriction.getRecordsPerPage());
        } else {
            return QueryResult.newUnpagedResult(records);
        }
    }

    @Override
    public int getCount(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // Counting runs the full getResult path, including getRecords, and takes the result's
        // total record count. Subclasses with a cheaper source override this, as
        // AllWaitingUpdatesQuery does.
        return getResult(queryRestriction, transaction).getTotalRecords();
    }

    /**
     * Must return all records that match the restriction, in the order callers should see them.
     * getResult applies paging afterwards.
     */
    protected abstract List<T> getRecords(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException;
}
