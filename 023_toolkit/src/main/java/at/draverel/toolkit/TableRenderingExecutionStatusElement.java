/*
 * Wraps an element with the table row and column it came from and a field id set later, and builds
 * a bracketed position text naming only the coordinates that are non-zero.
 */
package at.draverel.toolkit;

public class TableRenderingExecutionStatusElement<T> extends ExecutionStatusElement<T>
{

    private final T element;
    private final int rowNumber;
    private final int columnNumber;
    /**
     * Stays 0 until setFieldId is called, because the constructor does not take it;
     * getTableDescription reads it at call time.
     */
    private int fieldId;

    public TableRenderingExecutionStatusElement(T element, int rowNumber, int columnNumber)
    {
        this.element = element;
        this.rowNumber = rowNumber;
        this.columnNumber = columnNumber;
    }

    public T getElement()
    {
        return element;
    }

    public int getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(int fieldId)
    {
        this.fieldId = fieldId;
    }

    public int getRowNumber()
    {
        return rowNumber;
    }

    public int getColumnNumber()
    {
        return columnNumber;
    }

    /**
     * Picks the most specific form: a column above 0 adds row and column, else a row above 0 adds
     * the row; field 2, row 3, column 0 gives "[table element in field #2, row #3]".
     */
    public String getTableDescription()
    {
        if (columnNumber > 0)
        {
            return String.format("[table element in field #%d, row #%d, column #%d]", fieldId, rowNumber, columnNumber);
        }
        else if (rowNumber > 0)
        {
            return String.format("[table element in field #%d, row #%d]", fieldId, rowNumber);
        }
        else
        {
            return String.format("[table element in field #%d]", fieldId);
        }
    }
}
