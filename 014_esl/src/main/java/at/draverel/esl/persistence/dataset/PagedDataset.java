package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.gui.RecordsPerPage;

/**
 * This dataset class is build for a scrollable resultset data model. Just one page is available at
 * each time and this page has a maximum number of records.
 */
public interface PagedDataset<T extends Commitable> extends IndexedDataset<T> {
    /**
     * @return The number of pages.
     */
    int getPageCount();

    /**
     * @return The current page index.
     */
    int getCurrentPage();

    /**
     * @return The total number of pages.
     */
    int getTotalPages();

    /**
     * @return The total number of records over all pages. This can be a expensive operation because the dataset might have to actually load all records from the data source.
     */
    int getTotalRecords();

    /**
     * Only one page is held at a time, so each of these navigation calls may load records from the
     * data source and can throw DatasetException.
     */
    void selectNextPage() throws DatasetException;

    void selectPreviousPage() throws DatasetException;

    void selectFirstPage() throws DatasetException;

    /**
     * For the last page, the page count must be known, which may require a count from the data
     * source.
     */
    void selectLastPage() throws DatasetException;

    /**
     * Jumps to the specified index.
     *
     * @param pageIndex Index of the requested page.
     */
    void selectPage(int pageIndex) throws DatasetException;

    /**
     * @return The configured amount of records per page. This is the upper bound. The actual amount of records for a specific page might be
     * lower.
     */
    RecordsPerPage getRecordsPerPage();

    /**
     * Defines the desired amount of records for each page.
     *
     * @param recordCount The number of records that this dataset will retrieve from the data source.
     */
    void setRecordsPerPage(RecordsPerPage recordCount) throws DatasetException;

}
