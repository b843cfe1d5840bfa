/*
 * Table element that carries a String message, with a shortcut constructor for positions that have
 * only a row.
 */
package at.draverel.toolkit;

public class TableRenderingStringElement extends TableRenderingExecutionStatusElement<String>
{

    public TableRenderingStringElement(String message, int rowNumber, int columnNumber)
    {
        super(message, rowNumber, columnNumber);
    }

    /**
     * Column 0 makes the description leave out the column.
     */
    public TableRenderingStringElement(String message, int rowNumber)
    {
        this(message, rowNumber, 0);
    }
}
