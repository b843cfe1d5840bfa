/*
 * Extends IndexedDataset with page navigation: the current page, page and record totals, and moves
 * to the next, previous, first, last or a given page. The navigation methods and setRecordsPerPage
 * each take a transaction and can throw DatasetException.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.gui.RecordsPerPage;

public interface PagedDataset<T extends Commitable> extends IndexedDataset<T> {

    public int getPageCount();

    public int getCurrentPage();

    public int getTotalPages();

    public int getTotalRecords();

    public void selectNextPage(Transaction<?> transaction) throws DatasetException;

    public void selectPreviousPage(Transaction<?> transaction) throws DatasetException;

    public void selectFirstPage(Transaction<?> transaction) throws DatasetException;

    public void selectLastPage(Transaction<?> transaction) throws DatasetException;
    
    /**
     * Pages are addressed by index, as in Dataset.queryPage.
     */
    public void selectPage(int pageIndex, Transaction<?> transaction) throws DatasetException;

    public RecordsPerPage getRecordsPerPage();

    public void setRecordsPerPage(RecordsPerPage recordsPerPage, Transaction<?> transaction) throws DatasetException;

}
