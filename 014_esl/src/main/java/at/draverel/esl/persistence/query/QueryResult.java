package at.draverel.esl.persistence.query;

import java.util.List;

/**
 * A {@link QueryResult} represents the result of a {@link DatasetQuery} for the given {@link QueryRestriction}.
 * If the query restriction is defined as paged results, the query result will contain only one page of records but will also provide 
 * information about the total amount of records available.
 *
 */
public class QueryResult<T> {

    private final List<T> records;

    private final boolean pagedResults;

    private final int totalRecords;

    private final int page;

    private final int recordsPerPage;

    /**
     * Returns a new paged result for the given arguments.
     *
     * @param records        not null list of records.
     * @param totalRecords   total number of records over all pages.
     * @param page           the current page number.
     * @param recordsPerPage the number of records for each page.
     * @return not null query result.
     */
    public static <T> QueryResult<T> newPagedResult(List<T> records, int totalRecords, int page, int recordsPerPage)
    {
        // totalRecords is passed separately because records holds only the current page.
        return new QueryResult<T>(records, true, totalRecords, page, recordsPerPage);
    }

    /**
     * Creates a new unpaged result for the given records.
     *
     * @param records not null list of records.
     * @return not null query result.
     */
    public static <T> QueryResult<T> newUnpagedResult(List<T> records)
    {
        // An unpaged result is a single page 0 whose page size equals the record count.
        return new QueryResult<T>(records, false, records.size(), 0, records.size());
    }

    /**
     * Creates a new result for the given arguments.
     *
     * @param records        not null list of records.
     * @param pagedResults   true if this result is paged, false if not.
     * @param totalRecords   total number of records over all pages.
     * @param page           the current page number.
     * @param recordsPerPage the number of records for each page.
     */
    private QueryResult(List<T> records, boolean pagedResults, int totalRecords, int page, int recordsPerPage)
    {
        // The list is kept as passed, not copied, so later changes to it show through getRecords.
        this.records = records;
        this.pagedResults = pagedResults;
        this.totalRecords = totalRecords;
        this.page = page;
        this.recordsPerPage = recordsPerPage;
    }

    /**
     * @return all records of the query result for the current page.
     */
    public List<T> getRecords()
    {
        return records;
    }

    /**
     * @return true if the query result is paged.
     */
    public boolean isPagedResults()
    {
        return pagedResults;
    }

    /**
     * @return the total number of records for all pages.
     */
    public int getTotalRecords()
    {
        return totalRecords;
    }

    /**
     * @return the total number of pages available for this query result.
     */
    public int getTotalPages()
    {
        // Rounds up: 25 records at 10 per page give ceil(2.5) = 3. The result is at least 1. For
        // an empty unpaged result, 0.0 / 0.0 is NaN, which casts to 0, and max raises it to 1.
        return Math.max(1, (int) Math.ceil((double) totalRecords / (double) recordsPerPage));
    }

    /**
     * @return the page of the query result. If the query result is not a paged result the default will be page zero.
     */
    public int getPage()
    {
        return page;
    }

    /**
     * @return the number of records for each page.
     */
    public int getRecordsPerPage()
    {
        return recordsPerPage;
    }
}
