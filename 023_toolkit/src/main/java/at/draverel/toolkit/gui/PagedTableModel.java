/*
 * Contract for a table model split into pages: it reports and changes the current page, and sets
 * the records shown per page.
 */
package at.draverel.toolkit.gui;

public interface PagedTableModel
{

    public int getPageCount();

    public int getCurrentPage();

    public void selectNextPage();

    public void selectPreviousPage();

    public void selectFirstPage();

    public void selectLastPage();

    public void selectPage(int page);

    public void setRecordsPerPage(RecordsPerPage page);

    public RecordsPerPage getRecordsPerPage();
}
