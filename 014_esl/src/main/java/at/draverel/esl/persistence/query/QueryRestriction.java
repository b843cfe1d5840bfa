package at.draverel.esl.persistence.query;

/**
 * A {@link QueryRestriction} defines how a {@link DatasetQuery} should be executed and how the result should be limited.
 *
 */
public class QueryRestriction<S> {
    /**
     * All fields are final, so this one instance serves every unpaged query without a search key.
     */
    private static QueryRestriction<Void> UNPAGED_QUERY = new QueryRestriction<Void>(null, null, null);
    private final S searchKey;

    private final Integer page;

    private final Integer recordsPerPage;

    /**
     * Creates a new query for the given parameters. If the page is null a non-paged result will be returned. If the record per page parameter
     * is null the given default record per page value will be used.
     *
     * @param page                the page number of the results.
     * @param recordsPerPage      the number of records for each page.
     * @param defaultRecordsPerPage default records per page used when this parameter is null.
     * @return not null query.
     */
    public static QueryRestriction<Void> newQuery(Integer page, Integer recordsPerPage, int defaultRecordsPerPage)
    {
        if (recordsPerPage == null)
        {
            recordsPerPage = defaultRecordsPerPage;
        }
        // A null page means unpaged, and recordsPerPage is then dropped even when given. The
        // default applies only to paged queries.
        return page != null ? newPagedQuery(page, recordsPerPage) : newUnpagedQuery();
    }

    /**
     * Creates a new query for the given parameters. If the page is null a non-paged result will be returned. If the record per page parameter
     * is null the given default record per page value will be used.
     *
     * @param type   a non nullable class of the query restriction.
     * @param searchKey the search key.
     * @param page      the page number of the results.
     * @param recordsPerPage    the number of records for each page.
     * @param defaultRecordsPerPage default records per page used when this parameter is null.
     * @param <S>       the search key type.
     * @return not null query.
     */
    public static <S> QueryRestriction<S> newSearchQuery(Class<S> type, S searchKey, Integer page, Integer recordsPerPage, int defaultRecordsPerPage)
    {
        if (recordsPerPage == null)
        {
            recordsPerPage = defaultRecordsPerPage;
        }
        // The same rule applies with a search key. type binds S for the caller; the restriction
        // stores only searchKey, page and recordsPerPage.
        return page != null ? newPagedSearchQuery(type, searchKey, page, recordsPerPage) : newUnpagedSearchQuery(type, searchKey);
    }

    /**
     * Creates a new paged query restriction.
     *
     * @param page           the page number of the results.
     * @param recordsPerPage the number of records for each page.
     * @return not null query restriction.
     */
    public static QueryRestriction<Void> newPagedQuery(int page, int recordsPerPage)
    {
        // Both values are set, so isPagedResults is true and neither getter returns null.
        return new QueryRestriction<Void>(null, page, recordsPerPage);
    }

    /**
     * Creates a new unpaged query restriction.
     *
     * @return not null query restriction.
     */
    public static QueryRestriction<Void> newUnpagedQuery()
    {
        return UNPAGED_QUERY;
    }

    /**
     * Creates a paged query restriction with a search key.
     *
     * @param type           a non nullable class of the query restriction.
     * @param searchKey      the search key.
     * @param page           the page number of the results.
     * @param recordsPerPage the number of records for each page.
     * @param <S>            the search key type.
     * @return not null query restriction.
     */
    private static <S> QueryRestriction<S> newPagedSearchQuery(Class<S> type, S searchKey, int page, int recordsPerPage)
    {
        return new QueryRestriction<S>(searchKey, page, recordsPerPage);
    }

    /**
     * Creates an unpaged query restriction with a search key.
     *
     * @param type a non nullable class of the query restriction.
     * @param searchKey the search key
     * @param <S>  the search key type.
     * @return not null query restriction.
     */
    public static <S> QueryRestriction<S> newUnpagedSearchQuery(Class<S> type, S searchKey)
    {
        // The search key is kept, while page and recordsPerPage stay null.
        return new QueryRestriction<S>(searchKey, null, null);
    }

    /**
     * Instances come only from the factories, so page and recordsPerPage are either both null or
     * both set.
     */
    private QueryRestriction(S searchKey, Integer page, Integer recordsPerPage)
    {
        this.searchKey = searchKey;
        this.page = page;
        this.recordsPerPage = recordsPerPage;
    }

    /**
     * @return the search key for the query.
     */
    public S getSearchKey()
    {
        return searchKey;
    }

    /**
     * @return true if only one page should be returned from the query.
     */
    public boolean isPagedResults()
    {
        // Paging depends only on page. recordsPerPage is not checked.
        return page != null;
    }

    /**
     * @return the page number of the results.
     */
    public Integer getPage()
    {
        return page;
    }

    /**
     * @return the number of records for each page for a paged result.
     */
    public Integer getRecordsPerPage()
    {
        return recordsPerPage;
    }

}
