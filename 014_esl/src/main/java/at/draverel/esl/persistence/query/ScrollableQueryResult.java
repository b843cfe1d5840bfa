package at.draverel.esl.persistence.query;

import java.util.List;

/**
 * This class represents a list of queried records that can be partitioned into pages.
 *
 */
public class ScrollableQueryResult<T> {

    private final List<T> results;

    /**
     * A null page gives an unpaged result over all records. A null recordsPerPage takes the
     * default only when a page is given.
     */
    public static <T> QueryResult<T> getResultsForPage(List<T> results, Integer page, Integer recordsPerPage, int defaultRecordsPerPage)
    {
        if (page != null)
        {
            if (recordsPerPage == null)
            {
                recordsPerPage = defaultRecordsPerPage;
            }
            ScrollableQueryResult<T> scrollableQueryResult = new ScrollableQueryResult<T>(results);
            return scrollableQueryResult.getResultsForPage(page, recordsPerPage);
        }
        else
        {
            return QueryResult.newUnpagedResult(results);
        }
    }

    /**
     * Constructor for a query result.
     */
    public ScrollableQueryResult(List<T> results)
    {
        this.results = results;
    }

    /**
     * Gets the results for the given page.
     *
     * @param page           the requested page.
     * @param recordsPerPage the number of records for each page.
     * @return the results for the given page with restrictions and not null results. If the page does not contain results an empty query result
     *         will be returned.
     */
    public QueryResult<T> getResultsForPage(int page, int recordsPerPage)
    {
        // The page is zero-based, and both bounds are clamped to the list size. With 25 records at
        // 10 per page, page 2 spans 20 to 25, and page 3 spans 25 to 25, which is empty rather
        // than an exception.
        int fromIndex = Math.min(results.size(), page * recordsPerPage);
        int toIndex = Math.min(results.size(), (page + 1) * recordsPerPage);
        // subList is a view backed by results. Structural changes to results afterwards make the
        // returned page unusable.
        List<T> recordsForPage = results.subList(fromIndex, toIndex);

        return QueryResult.newPagedResult(recordsForPage, results.size(), page, recordsPerPage);
    }

    /**
     * @return the number of all records in this query result.
     */
    public int getTotalRecords()
    {
        return results.size();
    }
}
